/*
 * Action that opens the shared console dialog.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class OpenConsoleAction extends GenericAction {

    public OpenConsoleAction() {
        super("Konsoll", "Åpne konsoll");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // If display fails with an IOException, the error is shown through GuiUtil.showError
            // instead of being thrown.
            ConsoleDialog.getInstance().display();
        } catch (IOException e1) {
            GuiUtil.showError(e1);
        }
    }
}
