/*
 * Action that opens the organisation browser. Each time it fires, it starts a new thread that
 * builds a SupplierBrowser with argument false, wraps it in a 600x400 DXInternalFrame and displays
 * it. A DatabaseException is reported through MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class OrganisationBrowserAction extends GenericAction {

    public OrganisationBrowserAction() {
        super("Bedrifter/Organisasjoner", "Håndtere bedrifter/organisasjoner");
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DXInternalFrame frame = new DXInternalFrame("Bedrifter/Organisasjoner", new SupplierBrowser(false));
                    frame.display(600, 400);
                } catch (DatabaseException e1) {
                    MainFrame.showError(e1);
                }
            }
        }).start();
    }
}
