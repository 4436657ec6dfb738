package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

/**
 * Switches printing of tickets at sale on or off; kept in the setting "skriv-billetter" (default on).
 */
public class ToglePrintAction extends GenericAction {

	public ToglePrintAction() {
		// The last argument is the initial selected state, taken from the setting with on as the
		// default.
		super("Skriv ut billetter", "Skriv ut billetter ved salg", null, Settings.getInstance().getValueAsBoolean("skriv-billetter", true));
	}

	public void actionPerformed(ActionEvent e) {
		// The state is flipped first and the new state is then stored, so the setting matches the
		// toggle.
		setSelected(!isSelected());
		Settings.getInstance().setValue("skriv-billetter", isSelected());
	}
}
