package com.dx.ebillett.admittance;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

/**
 * F2 at the admittance station: choose which shows are admitted.
 */
public class ShowSelectAllowShowsDialogAction extends GenericAction {

    public ShowSelectAllowShowsDialogAction() {
        super("Velg forestillinger", "Velg forestillinger for innslipp", null, "F2");
    }

    public void actionPerformed(ActionEvent e) {
        // Without a connection there is no partner to load shows for, so F2 does nothing.
        if (Connection.getInstance().isConnected()) {
            SelectAllowShowsDialog.getInstance().display();
        }
    }
}
