/*
 * Entry point that registers the application values and then starts either the seat-based or the
 * no-seat user interface, depending on the boolean setting plassbilletter.
 */
package com.dx.ebillett.gui;

import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.gui.EbillettSeats;

import javax.swing.JPanel;

public class Ebillett extends JPanel {
	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));

		// With no settings file, plassbilletter is stored as true and the seat-based interface
		// starts.
		if (!Settings.settingsFileExists()) {
            Settings.getInstance().setValue("plassbilletter", true);
			EbillettSeats.main(args);
		}
		else if (Settings.getInstance().getValueAsBoolean("plassbilletter", false)) {
			EbillettSeats.main(args);
		}
		else {
			EbillettNoSeats.main(args);
		}
	}
}
