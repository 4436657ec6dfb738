/*
 * Action labelled Ordremanager that opens a new OrdreManager window at 800 by 600 every time it
 * fires; Ekultur puts it first on the toolbar.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class OpenOrdreManagerAction extends GenericAction {
	public OpenOrdreManagerAction() {
		super("Ordremanager", "Åpne ordremanager", ImageLoader.loadImageIcon("icons", "book_open.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new OrdreManager().display(800, 600, true);
	}
}
