/*
 * Swing action on Ctrl+M that tells the shared ShowList instance to start its multiple edit mode.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SelectMultipleAction extends GenericAction {

	public SelectMultipleAction() {
		super("Velg flere", "Velg flere enn 9 i antall", null, "control M");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ShowList.getInstance().startMultipleEdit();
	}

}
