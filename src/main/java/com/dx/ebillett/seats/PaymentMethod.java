package com.dx.ebillett.seats;

import com.dx.ebillett.models.SaleTransaction;

/**
 * One way of taking payment, for sales and for refunds with negative amounts.
 */
public interface PaymentMethod {
	/**
	 * Operation to handle sale. This should return true if the transaction was successfull.
	 * 
	 * @param transaction
	 * @param amount
	 * @return true if payment was successfull, false if not
	 * @throws Exception operation was not successfull with a message
	 */
	boolean handlePayment(SaleTransaction transaction, double amount) throws Exception;
	
	String getName();
}
