/*
 * Menu action that closes the application through the main frame's tryToClose rather than exiting
 * directly.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ExitAction extends GenericAction {
    public ExitAction() {
        super("Avslutt", "Avslutt applikasjonen");
    }

    public void actionPerformed(ActionEvent e) {
        MainFrame.getMainFrame().tryToClose();
    }
}
