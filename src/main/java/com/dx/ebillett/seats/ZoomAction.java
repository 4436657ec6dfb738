/*
 * Action that forwards to zoom on a SectionGUI2; setSectionGUI must run before the action fires,
 * because actionPerformed calls it unguarded.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ZoomAction extends GenericAction {
	
	private SectionGUI2 sectionGUI;

	public ZoomAction() {
		super("Zoom", "Zoom inn på seksjon", null, "control Z");
	}
	
	public void setSectionGUI(SectionGUI2 sectionGUI) {
		this.sectionGUI = sectionGUI;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		sectionGUI.zoom();
	}

}
