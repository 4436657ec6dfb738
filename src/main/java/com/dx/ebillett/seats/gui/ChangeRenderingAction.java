/*
 * Action whose name and icon come from SeatRenderer for one paint type; when triggered, it makes
 * that type SeatRenderer's current paint type.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.SeatRenderer;

import java.awt.event.ActionEvent;

public class ChangeRenderingAction extends GenericAction {
    private int type;

    public ChangeRenderingAction(int type) {
        super(SeatRenderer.getDescription(type), "Endre setetegning", SeatRenderer.getIcon(type));
        this.type = type;
    }

    public void actionPerformed(ActionEvent e) {
        SeatRenderer.setPaintType(type);
    }
}
