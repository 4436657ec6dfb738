/*
 * Keyboard action bound to Ctrl+Alt+B with a label and description about the best seats; keeps the
 * section view given by setSection.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SelectBestPosition extends GenericAction {
	private SectionGUI sectionGUI;

	public SelectBestPosition() {
		super("Beste plasser", "Velg de beste plassene", null, "control alt B");
	}

	public void actionPerformed(ActionEvent event) {
	}
	
	public void setSection(SectionGUI sectionGUI) {
		this.sectionGUI = sectionGUI;
	}

}
