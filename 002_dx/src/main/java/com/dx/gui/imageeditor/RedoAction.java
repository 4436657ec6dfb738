/*
 * Toolbar action that re-applies the most recently undone edit in its editor panel, and does
 * nothing when there is nothing to redo.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class RedoAction extends GenericAction {
	private ImageEditorPanel	editorPanel;

	public RedoAction (ImageEditorPanel editorPanel) {
		super ("Redo", "Redo", ImageLoader.loadImageIcon ("icons", "arrow_redo.png"));
		this.editorPanel = editorPanel;
	}

	public void actionPerformed (ActionEvent e) {
		if (editorPanel.canRedo ()) {
			editorPanel.redo ();
		}
	}
}
