package com.dx.help;

import com.dx.common.GenericAction;
import com.dx.gui.KeyboardManager;

import java.awt.event.ActionEvent;

/**
 * Dette er action for å håndtere trykk på hjelp.
 * <p>Finner nærmeste HelpContainer oppover fra komponenten med fokus,
 * og bruker dens ID til å vise riktig hjelp. Finnes ingen, vises
 * den generelle hjelpen.</p>
 *
 * @see HelpSystem
 */
public class HelpAction extends GenericAction {

    public HelpAction() {
        super("Hjelp", "Vis online hjelp", null, "F1");
    }

    // Kjøre hjelpen
    public void actionPerformed(ActionEvent e) {

        // Finne en helpcontainer
        HelpContainer c = KeyboardManager.getInstance().traverseUpwardFor(HelpContainer.class);

        // With no container, the general help page is shown instead of failing.
        if (c != null) {
            // Vise en side
            HelpSystem.getInstance().showHelp(c.getID());
        } else {
            // Vise general side
            HelpSystem.getInstance().showHelp();
        }

    }

}
