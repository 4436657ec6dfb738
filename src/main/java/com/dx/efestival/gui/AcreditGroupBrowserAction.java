/*
 * Opens the category browser in a 600 by 400 internal frame when the action fires. The browser is
 * built on a new thread, and a DatabaseException raised while building it is shown through
 * MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.AcreditGroupBrowser;

import java.awt.event.ActionEvent;

public class AcreditGroupBrowserAction extends GenericAction {
    public AcreditGroupBrowserAction() {
        super("Kategorier", "Håndtere kategorier");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    new DXInternalFrame("Kategorier", new AcreditGroupBrowser()).display(600, 400);
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }
            }
        }).start();
    }
}
