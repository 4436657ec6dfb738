/*
 * Action that changes the basket's last transaction from a cash payment to a card payment. A
 * RunnableDialog task loads that transaction's payments from eb_betaling. It saves the change only
 * when exactly one payment exists and it was cash; every other case shows an error and leaves the
 * data as is. Connection events enable the action only for partners that may take cards without a
 * terminal.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

@SuppressWarnings("serial")
public class LastPaymentCardAction extends GenericAction implements ConnectionListener {
	// Constructor /////////////////////////////////////////////////////////////
	public LastPaymentCardAction() {
		super("Siste bankkort", "Belast siste kjøp med bank", null, "control F11");
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Declared final so the anonymous task can read it.
		final SaleTransaction lastTransaction = ShoppingBasket.getInstance().getLastTransaction();
		if (lastTransaction == null) {
			GuiUtil.showError("Ingen siste transaksjon", "Kan ikke endre");
		} else {
			new RunnableDialog("Endrer siste", "Markerer siste betalt med bankkort", new RunnableTask() {
				public void run() {
					try {
						List<Payment> list = DataObject.load(Payment.class, "select * from eb_betaling where trans_id = ?", Long.valueOf(lastTransaction.getID()));
						// Checked in order: no payments, more than one payment, then a method
						// other than cash. One cash payment is switched to card, while one credit
						// payment is refused.
						if (list.size() == 0) {
							GuiUtil.showError("Kunne ikke finne igjen betalinger", "Ingen betalinger");
						} else if (list.size() > 1) {
							GuiUtil.showError("Kan ikke endre betalingsmåte ved flere betalingsmåter", "Kan ikke endre");
						} else if (list.get(0).getPaymentMethod() != Payment.PaymentMethod.CASH) {
							GuiUtil.showError("Kan bare endre betalingsmåte gjort kontant", "Kan ikke endre");
						} else {
							Payment payment = list.get(0);
							payment.setPaymentMethod(Payment.PaymentMethod.CARD);
							// Persists the changed method for that single payment row.
							payment.save();
						}
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}					
				}
			}, true);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Connection listener
	///////////////////////////////////////////////////////////////////////////
	public void connect() throws Exception {
		setEnabled(Connection.getInstance().getPartner().canUseCardWithoutTerminal());
	}

	public void disconnect() {
		setEnabled(false);
	}

	public String getDescription() {
		return null;
	}

}
