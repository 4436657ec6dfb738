/*
 * Callbacks for a section being removed, changed or added within a hall version.
 */
package com.dx.ebillett.models;

public interface SectionListener {
	void sectionRemoved(SalVersjon versjon, Section section);
	void sectionChanged(SalVersjon versjon, Section section);
	void sectionAdded(SalVersjon versjon, Section section);
}
