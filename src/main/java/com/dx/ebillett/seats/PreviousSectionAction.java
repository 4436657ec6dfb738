package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Action used for selecting the one section above now selected section
 */
public class PreviousSectionAction extends GenericAction {

	/**
	 * Must be set through setSectionGUI before the action is fired.
	 */
	private SectionGUI2 sectionGUI;

	public PreviousSectionAction() {
		super("Forrige seksjon", "Velg forrige seksjon", null, "PAGE_UP");
	}

	public void setSectionGUI(SectionGUI2 sectionGUI) {
		this.sectionGUI = sectionGUI;
	}

	/**
	 * From SectionGUI find and select the section one above
	 * @see GenericAction#actionPerformed(ActionEvent)
	 */	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Bound to PAGE_UP through the constructor.
		sectionGUI.selectPreviousSection();
	}
}
