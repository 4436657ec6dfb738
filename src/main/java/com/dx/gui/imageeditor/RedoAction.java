/*
 * An action that redoes the last undone edit in an ImageEditorPanel. It calls redo only when the
 * panel reports canRedo, so triggering it with nothing to redo does nothing.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class RedoAction extends GenericAction {
    private ImageEditorPanel editorPanel;

    public RedoAction(ImageEditorPanel editorPanel) {
        super("Redo", "Redo", ImageLoader.loadImageIcon("icons", "arrow_redo.png"));
        this.editorPanel = editorPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(editorPanel.canRedo()) {
            editorPanel.redo();
        }
    }
}
