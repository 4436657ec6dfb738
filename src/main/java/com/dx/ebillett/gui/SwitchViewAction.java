package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.client.ClientRestart;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Switches between the numbered-seat client and the unnumbered one (setting "plassbilletter"); the
 * client restarts in the other mode.
 */
public class SwitchViewAction extends GenericAction {

	public SwitchViewAction() {
		// The label names the mode to switch to. It is read once, when the action is created.
		super(Settings.getInstance().getValueAsBoolean("plassbilletter", false) ? "Bytt til unummerert" : "Bytt til plassbilletter",
				"Bytt mellom plassbilletter og unummerert salg");
	}

	public void actionPerformed(ActionEvent e) {
		boolean seats = Settings.getInstance().getValueAsBoolean("plassbilletter", false);
		String mode = seats ? "unummerert salg" : "plassbilletter";
		int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "eBillett startes p\u00e5 nytt med " + mode + ". Fortsette?", "Bytt visning",
				JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			// The setting is stored before the restart so that the new client starts in the other
			// mode.
			Settings.getInstance().setValue("plassbilletter", !seats);
			Connection connection = Connection.getInstance();
			if (connection.isConnected()) {
				// An open connection is closed before the client restarts.
				connection.disconnect(false);
			}
			ClientRestart.restart();
		}
	}
}
