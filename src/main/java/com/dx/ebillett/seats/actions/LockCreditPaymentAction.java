/*
 * Toggle action that makes credit or cash the default payment method. It persists the choice in
 * the credit_default setting, which also supplies its initial selected state, false when the
 * setting is missing.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class LockCreditPaymentAction extends GenericAction {
	// Constructor /////////////////////////////////////////////////////////////
	public LockCreditPaymentAction() {
		super("Lås kredittsalg", "Låser slik at kredittsalg er default betalingsmåte på hvert salg", null, Settings.getInstance().getValueAsBoolean("credit_default", false));
	}

	public void actionPerformed(ActionEvent e) {
		// Flips its own state, then sets the PaymentManager default to match: selected gives
		// credit, cleared gives cash.
		setSelected(!isSelected());
		if (isSelected()) {
			PaymentManager.getInstance().setDefaultPaymentMethod(Payment.PaymentMethod.CREDIT);
		} else {
			PaymentManager.getInstance().setDefaultPaymentMethod(Payment.PaymentMethod.CASH);
		}
		// Saved after each toggle so the next construction starts in the same state.
		Settings.getInstance().setValue("credit_default", isSelected());
	}
}
