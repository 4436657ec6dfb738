/*
 * Menu action that opens the customer maintenance dialog on a new thread and shows a loading page
 * meanwhile; database failures are reported through the main frame.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ViewKundeAction extends GenericAction {
	public ViewKundeAction() {
		super("Kunder", "Vedlikeholde kunder");
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Henter kunder...");
					new KundeDialog().display();
				} catch (DatabaseException e1) {
					MainFrame.showError(e1);
				} finally {
					// Runs whether the dialog was shown or a DatabaseException was reported, so
					// the loading page is always removed.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
