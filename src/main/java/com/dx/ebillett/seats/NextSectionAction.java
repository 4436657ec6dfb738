/*
 * A PageDown action that asks the section view to select its next section; setSectionGUI must be
 * called before it first fires.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class NextSectionAction extends GenericAction
{
	private SectionGUI2 sectionGUI;
	
	public NextSectionAction()
	{
		super("Neste seksjon", "Velg neste seksjon", null, "PAGE_DOWN");
	}
	
	public void setSectionGUI(SectionGUI2 sectionGUI)
	{
		this.sectionGUI = sectionGUI;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		sectionGUI.selectNextSection();
	}
}
