/*
 * Opens a new text dialog for the given graphics panel each time the action runs, so text can be
 * added to it.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AddTextAction extends GenericAction {

	private GraphicsPanel grahpicsPanel;
	
	public AddTextAction(GraphicsPanel grahpicsPanel) {
		super("Tekst", "Legg til tekst");
		this.grahpicsPanel = grahpicsPanel;
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Every run builds a new dialog for the panel passed to the constructor.
		new TextGraphicsDialog(grahpicsPanel).display();
	}

}
