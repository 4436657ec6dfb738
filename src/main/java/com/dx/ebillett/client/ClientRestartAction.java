/*
 * Swing action that asks the user to confirm a restart and, on yes, logs out any open session and
 * restarts the client through ClientRestart.
 */
package com.dx.ebillett.client;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ClientRestartAction extends GenericAction {

	public ClientRestartAction() {
		super("Restart", "Start klienten p\u00e5 nytt");
	}

	public void actionPerformed(ActionEvent e) {
		int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig starte p\u00e5 nytt?", "Start p\u00e5 nytt?", JOptionPane.YES_NO_OPTION);
		
		if (answer == JOptionPane.YES_OPTION) {
			Connection connection = Connection.getInstance();
			if (connection.isConnected()) {
				connection.disconnect(false);
			}
			
			// restart ends with System.exit, so nothing after this call runs.
			ClientRestart.restart();
		}
		
	}

}
