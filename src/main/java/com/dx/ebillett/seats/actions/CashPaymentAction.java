/*
 * Action that sets the payment manager's current payment method to cash; it never changes its own
 * enabled state.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CashPaymentAction extends GenericAction {
	// Constructor /////////////////////////////////////////////////////////////
	public CashPaymentAction() {
		super("Kontant", "Betal med kontant");
	}
	
	public void actionPerformed(ActionEvent e) {
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CASH);
	}
}
