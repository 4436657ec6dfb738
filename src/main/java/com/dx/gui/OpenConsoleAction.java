/*
 * An action that shows the console dialog singleton and reports an IOException from display in the
 * shared error dialog.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class OpenConsoleAction extends GenericAction {
	public OpenConsoleAction() {
		super("Konsoll", "Åpne konsoll");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			ConsoleDialog.getInstance().display();
		} catch (IOException e1) {
			GuiUtil.showError(e1);
		}
	}
}
