/*
 * Toolbar action that forwards clicks to SalEditorDialog.removeSelected. The dialog turns it on
 * and off as the seat selection changes.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class SalEditorDeleteAction extends GenericAction {
    
    private SalEditorDialog dialog;
    
    public SalEditorDeleteAction (SalEditorDialog dialog) {
        super("Fjern", "Fjern seksjon/sete", ImageLoader.loadImageIcon("dx", "remove.png"));
        this.dialog = dialog;
        // Starts disabled because no seats are selected when the editor opens.
        this.setEnabled(false);
    }
    
    public void actionPerformed (ActionEvent e) {
        dialog.removeSelected();
    }
    
}
