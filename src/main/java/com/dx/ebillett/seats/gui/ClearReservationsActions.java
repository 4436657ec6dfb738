/*
 * Action that opens the expired-reservations dialog on a separate thread, so the handler returns
 * at once.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ClearReservationsActions extends GenericAction {

    public ClearReservationsActions() {
        super("Rydd reservasjoner", "Frigi seter p\u00e5 reservasjoner som er utg\u00e5tt");
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    new ExpiredReservationsDialog().display();
                } catch (Exception e) {
                    // Any exception from building or showing the dialog is reported through the
                    // main frame.
                    MainFrame.showError(e);
                } finally {
                    // Runs on success and on failure, so the loading page is always closed.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }
}
