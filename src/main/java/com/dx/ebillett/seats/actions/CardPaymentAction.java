/*
 * Action that sets the current payment method to card. It is a connection listener. On connect it
 * is enabled only if the partner may take cards without a terminal, and on disconnect it is
 * disabled.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CardPaymentAction extends GenericAction implements ConnectionListener {
	// Constructor /////////////////////////////////////////////////////////////
	public CardPaymentAction() {
		super("Bankkort", "Betal med bankkort", null, "F11");
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Development mode bypasses the partner check, so card can be chosen even when the partner
		// flag is false.
		if (Util.isDevel() || Connection.getInstance().getPartner().canUseCardWithoutTerminal()) {
			PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CARD);			
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Connection listener
	///////////////////////////////////////////////////////////////////////////
	public void connect() throws Exception {
		// The partner is read on every connect, so the enabled state follows the latest
		// connection's partner.
		setEnabled(Connection.getInstance().getPartner().canUseCardWithoutTerminal());
	}

	public void disconnect() {
		setEnabled(false);
	}

	public String getDescription() {
		return null;
	}

}
