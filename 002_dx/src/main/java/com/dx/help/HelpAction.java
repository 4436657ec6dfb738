/*
 * Opens the shared help dialog, at the topic of the HelpContainer that KeyboardManager finds
 * through traverseUpwardFor, or at its default page.
 */
package com.dx.help;

import com.dx.common.GenericAction;
import com.dx.gui.KeyboardManager;

import java.awt.event.ActionEvent;

/**
 * Action that opens the help dialog.
 *
 */
public class HelpAction extends GenericAction {

    public HelpAction() {
        super("Hjelp", "Vis online hjelp", null, "F1");
    }

    public void actionPerformed(ActionEvent e) {
        HelpContainer container = KeyboardManager.getInstance().traverseUpwardFor(HelpContainer.class);
        // A null result means no container was found, so the dialog opens without navigating to a
        // topic.
        if (container != null) {
            HelpSystem.getInstance().showHelp(container.getID());
        } else {
            HelpSystem.getInstance().showHelp();
        }
    }
}
