/*
 * An action that undoes the last edit in an ImageEditorPanel. It checks canUndo first, so
 * triggering it with an empty history does nothing; it mirrors RedoAction.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class UndoAction extends GenericAction {
    private ImageEditorPanel editorPanel;

    public UndoAction(ImageEditorPanel editorPanel) {
        super("Undo", "Undo", ImageLoader.loadImageIcon("icons", "arrow_undo.png"));
        this.editorPanel = editorPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(editorPanel.canUndo()) {
            editorPanel.undo();
        }
    }
}
