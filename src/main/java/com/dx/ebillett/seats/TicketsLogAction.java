/*
 * Opens the ticket log for the show currently selected in a `ShowContainer`, bound to Ctrl+L.
 * `setShowContainer` must be called first: it stores the container that `actionPerformed` reads
 * and registers the selection listener. Until a show is selected, the action stays disabled.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TicketsLogAction extends GenericAction implements ListSelectionListener {

    private ShowContainer container;

    public TicketsLogAction() {
        super("Billettlog", "Vis billettlog for forestilling", null, "control L");
        setEnabled(false);


    }

    public void setShowContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new TicketsLog(container.getSelectedShow()).display();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events that are still adjusting are ignored; only the final selection decides whether
        // the action is enabled.
        if (!e.getValueIsAdjusting()) {

            setEnabled(container.getSelectedShow() != null);

        }

    }

}
