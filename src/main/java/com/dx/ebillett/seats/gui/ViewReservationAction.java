/*
 * Opens a reservations dialog for the show selected in a ShowContainer, and is enabled only while
 * a show is selected. setShowContainer must be called before the action fires, because it stores
 * the container that actionPerformed reads and subscribes to that container's selection events.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewReservationAction extends GenericAction implements ListSelectionListener {

    private ShowContainer showContainer;

    public ViewReservationAction() {
        super("Vis reservasjoner", "Vis reservasjoner", null, "alt control R");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
 		new ViewReservationsDialog(showContainer.getSelectedShow());
	}

    public void setShowContainer(ShowContainer showContainer) {
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);
    }

    /**
     * Events that arrive while the selection is still adjusting are skipped, so the enabled state
     * is updated once per finished selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            setEnabled(showContainer.getSelectedShow() != null);
        }
    }
}
