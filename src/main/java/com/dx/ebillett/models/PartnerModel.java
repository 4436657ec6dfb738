/*
 * Combo box model of partners that follows the connection lifecycle. The constructor registers
 * with Connection. connect fetches and sorts partners from InternalModel and subscribes to their
 * changes, and disconnect unsubscribes and empties the list. Every change to partners is queued
 * with SwingUtilities.invokeLater, so the list and its events are handled on the Swing event
 * thread in the order they arrive. partners stays null until connect's queued task has run.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.PartnerCombo;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

public class PartnerModel
    extends AbstractListModel
    implements ConnectionListener, ComboBoxModel, PartnerListener
{
    private java.util.List<Partner> partners;
    private Object selectedItem;
    private PartnerCombo partnerCombo;

    public PartnerModel(PartnerCombo partnerCombo)
    {
        this.partnerCombo = partnerCombo;
        Connection.getInstance().addConnectionListener(this);
    }

    public int getSize()
    {
        return partners.size();
    }

    public Object getElementAt(int index)
    {
        return partners.get(index);
    }

    public void connect() throws Exception
    {
        final java.util.List<Partner> list = InternalModel.getInstance().getPartners();
        InternalModel.getInstance().addPartnerListener(this);
        // Sorting uses Partner.compareTo, which orders by description in reverse.
        Collections.sort(list);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                partners = list;
                fireIntervalAdded(PartnerModel.this, 0, partners.size());
                // setSelectedItem fires no event itself, so fireSelected on the combo is called
                // explicitly afterwards.
                setSelectedItem(Connection.getInstance().getPartner());
                partnerCombo.fireSelected();
            }
        });
    }

    public void disconnect()
    {
        InternalModel.getInstance().removePartnerListener(this);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The size is taken before clear so the removal event covers the old range.
                int size = partners.size();
                setSelectedItem(null);
                partners.clear();
                fireIntervalRemoved(PartnerModel.this, 0, size);
            }
        });

    }

    public String getDescription()
    {
        return "Laster data";
    }

    public void setSelectedItem(Object anItem)
    {
        selectedItem = anItem;
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }

    public void partnerAdded(final Partner partner)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Appended at the end without re-sorting; with five partners the event covers
                // index 5 only.
                partners.add(partner);
                fireIntervalAdded(PartnerModel.this, partners.size() - 1, partners.size() - 1);
            }
        });

    }

    /**
     * The element is dropped and an interval-removed event is fired so views refresh.
     */
    public void partnerRemoved(final Partner partner)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int index = partners.indexOf(partner);
                if (index >= 0)
                {
                    partners.remove(index);
                    fireIntervalRemoved(PartnerModel.this, index, index);
                }
            }
        });
    }

    /**
     * Changes fire no list event.
     */
    public void partnerChanged(Partner partner)
    {
    }
}
