/*
 * Action labelled "Status seter", shown with the available-seat icon, that opens the seat status
 * panel depending on a setting.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;

import java.awt.event.ActionEvent;

public class ViewSeatStatusAction extends GenericAction {
    public ViewSeatStatusAction() {
        super("Status seter", "Vis de forskjellige setestatusene", SeatRenderer.getIcon(SeatStatus.AVAILABLE));
    }

    public void actionPerformed(ActionEvent e) {
        // The panel opens only when "view-seat-status-panel" reads false; the default when the
        // setting is absent is true.
        if (!Settings.getInstance().getValueAsBoolean("view-seat-status-panel", true)) {
            new ViewSeatStatusesPanel().display();
        }
    }
}
