/*
 * Shows the current payment method's name in a 20-point font, registers itself with PaymentManager
 * in the constructor and replaces its text on each methodChanged callback.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.PaymentManagerListener;
import com.dx.ebillett.seats.PaymentMethod;

import javax.swing.JLabel;

public class PaymentMethodLabel extends JLabel implements PaymentManagerListener {
	public PaymentMethodLabel() {
		PaymentManager.getInstance().addPaymentManagerListener(this);
		setText(PaymentManager.getInstance().getCurrentPaymentMethod().getName());
		setFont(getFont().deriveFont(20f));
	}
	
	public void methodChanged(PaymentMethod method) {
		setText(method.getName());
	}
}
