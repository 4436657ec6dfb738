/*
 * Toggle action that turns seat drawing mode on or off in the section editor it has been given.
 * While it is selected, the editor gets a DrawSeatHandeler; when it is turned off, the handler is
 * removed and the status panel is cleared.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class AddRowAction extends GenericAction {

	/**
	 * One handler is reused each time the mode is turned on.
	 */
	private DrawSeatHandeler handeler = new DrawSeatHandeler();
	private SectionEditor editor;
	
	public AddRowAction() {
		super("Tegn seter", "Tegn seter", ImageLoader.loadImageIcon("dx", "add.png"), "control R", false, false);
	}
	
	public void setSectionEditor(SectionEditor editor) {
		this.editor = editor;
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		flipSelected();
		if (!isSelected())
			StatusPanel.getInstance().show(null);
		// setSectionEditor must have been called first, because editor is used here without a null
		// check.
		editor.setSeatGuiHandeler(isSelected() ? handeler : null);
	}

}
