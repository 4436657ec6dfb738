/*
 * Records negative amounts as internet payments on a sale transaction with DataObject.create. Zero
 * or positive amounts are rejected with an exception, and getName gives the display label.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class InternetPayment implements PaymentMethod {
	
	public InternetPayment() {
	}
	
	@Override
	public boolean handlePayment(SaleTransaction transaction, double amount) throws Exception {
		// Only negative amounts may be registered with this payment method
		if (amount >= 0) {
			throw new Exception("Kan ikke betale med denne betalingsmåten");
		} else {
			DataObject.create(Payment.class, transaction, Payment.PaymentMethod.INTERNET, amount);
		}
		// true comes back whenever no exception was thrown.
		return true;
	}
	
	public String getName() {
		return "Internett";
	}
	
}
