/*
 * Receives the SalVersjon and Section when a section is selected and when one gains focus.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

public interface SectionSelectionListener {
	public void sectionSelected(SalVersjon sal, Section section);
	
	public void sectionFocused(SalVersjon sal, Section section);
}
