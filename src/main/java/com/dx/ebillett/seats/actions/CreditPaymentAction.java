/*
 * Action for credit sales. On a new thread it shows the customer chooser in credit mode. If a
 * customer was confirmed, it makes credit the current payment method and stores the customer and
 * the email choice in the shopping basket.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.VelgKundeDialog;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class CreditPaymentAction extends GenericAction {
	// Constructor /////////////////////////////////////////////////////////////
	public CreditPaymentAction() {
		super("Kreditt", "Kredittsalg", null, "F7");
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The modal display blocks this worker thread, so getKunde is read only after
					// the dialog closes.
					VelgKundeDialog kundeDialog = new VelgKundeDialog(true);
					kundeDialog.display();
					// Cancel yields null, leaving the payment method and the basket unchanged.
					if (kundeDialog.getKunde() != null) {
						Kunde kunde = kundeDialog.getKunde();
						PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CREDIT);
						ShoppingBasket.getInstance().setCustomer(kunde);					
						ShoppingBasket.getInstance().setSendEmail(kundeDialog.sendEmail());
					}
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				}
			}
		}).start();
	}
}
