/*
 * Menu action that opens the access-level browser in an internal 600×400 frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class AccessLevelBrowserAction extends GenericAction {
    public AccessLevelBrowserAction() {
        super("Tilgangsnivå", "Håndtere tilgangsnivå");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Builds the browser on a new thread, so its database loading runs off the thread that
        // delivered the event. A DatabaseException is shown through MainFrame.showError.
        new Thread(new Runnable() {
            public void run() {
                try {
                    new DXInternalFrame("Tilgangsnivå", new AccessLevelBrowser()).display(600, 400);
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }
            }
        }).start();
    }
}
