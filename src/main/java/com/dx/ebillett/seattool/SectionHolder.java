package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Section;

/**
 * Something that follows the section open in the seat editor.
 */
public interface SectionHolder {
	/**
	 * Gives the holder the editor model whose open section it should follow.
	 */
	public void setModel(SectionModel model);
	public void setSection(Section section);
}
