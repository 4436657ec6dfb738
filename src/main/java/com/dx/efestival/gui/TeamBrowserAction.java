/*
 * Action labelled "Team" that opens a new team browser in a 600 by 400 internal frame each time it
 * runs.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

public class TeamBrowserAction extends GenericAction {
    public TeamBrowserAction() {
        super("Team", "Håndter team");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new DXInternalFrame("Team", new TeamBrowser()).display(600, 400);
    }
}
