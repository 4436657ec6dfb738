/*
 * Toolbar action that reverts the most recent edit in its editor panel, and does nothing when
 * there is nothing to undo.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class UndoAction extends GenericAction {
	private ImageEditorPanel	editorPanel;

	public UndoAction (ImageEditorPanel editorPanel) {
		super ("Undo", "Undo", ImageLoader.loadImageIcon ("icons", "arrow_undo.png"));
		this.editorPanel = editorPanel;
	}

	public void actionPerformed (ActionEvent e) {
		if (editorPanel.canUndo ()) {
			editorPanel.undo ();
		}
	}
}
