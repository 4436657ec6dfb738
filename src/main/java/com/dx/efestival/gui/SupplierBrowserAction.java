/*
 * A menu action that opens the supplier browser in a 600 by 400 internal frame, with a database
 * failure shown through MainFrame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class SupplierBrowserAction extends GenericAction {

	public SupplierBrowserAction() {
		super("Leverandører", "Håndtere leverandører");
	}
	
	public void actionPerformed(ActionEvent e) {
		// The browser is created on a new thread, so the work in its constructor does not run on
		// the event thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					new DXInternalFrame("Leverandører", new SupplierBrowser(true)).display(600, 400);
				} catch (DatabaseException e1) {
					MainFrame.showError(e1);
				}
			}
		}).start();
	}

}
