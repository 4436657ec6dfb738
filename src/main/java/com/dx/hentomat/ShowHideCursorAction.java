package com.dx.hentomat;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Viser eller skjuler musepekeren på hentomaten (F12)
 */
@SuppressWarnings("serial")
public class ShowHideCursorAction extends GenericAction {
    private Hentomat hentomat;

    public ShowHideCursorAction(Hentomat hentomat) {
        super("Vis/skjul peker", "Vis eller skjul musepekeren", null, "F12");
        this.hentomat = hentomat;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each press toggles the cursor, so pressing F12 twice gives back the previous state.
        hentomat.flipShowCursor();
    }
}
