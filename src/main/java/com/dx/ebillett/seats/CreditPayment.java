/*
 * Records a credit Payment for the given transaction and amount, returns true, and supplies
 * "Kreditt" as the method's display name.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class CreditPayment implements PaymentMethod
{

	@Override
	public boolean handlePayment(SaleTransaction transaction, double amount) throws Exception
	{
		// kun registrering av betaling
		DataObject.create(Payment.class, transaction, Payment.PaymentMethod.CREDIT, amount);
		return true;
	}

	@Override
	public String getName(){
		return "Kreditt";
	}
}
