/*
 * Menu action that opens the function browser in a 600 by 400 internal frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class FunctionBrowserAction extends GenericAction {
	
	public FunctionBrowserAction() {
		super("Funksjoner", "Håndtere funksjoner");
	}
	public void actionPerformed(ActionEvent e) {
		// Building the browser can throw DatabaseException, so it runs on its own thread and any
		// failure is shown as an error dialog.
		new Thread(new Runnable() {
			public void run() {
				try {
					new DXInternalFrame("Funksjoner", new FunctionBrowser()).display(600, 400);
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
		}).start();
	}

}
