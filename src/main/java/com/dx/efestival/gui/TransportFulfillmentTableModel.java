/*
 * Lists the vehicle/driver fulfillments of one transport activity and acts as a
 * DataObjectContainer, so DatabaseWatcher can push changes to it. load drops the previous
 * registration, queries the database on a worker thread, and replaces the rows on the event
 * thread. The added, removed and changed callbacks likewise defer every row change to the event
 * thread. clearAndRelease empties the rows and unregisters the model.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class TransportFulfillmentTableModel extends DXAbstractTableModel<TransportFulfillment> implements DataObjectContainer {

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        // Column 0 is the vehicle and 1 the registration; any other index returns the person's
        // name.
        TransportFulfillment transportFulfillment = data.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return transportFulfillment.getVehicle();
            case 1:
                return transportFulfillment.getRegistration();
            default:
                return transportFulfillment.getName();
        }
    }

    /**
     * transportActivity must be non-null, because its id is read inside the worker thread.
     */
    public void load(TransportActivity transportActivity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Releasing first stops callbacks for the previous activity's objects before
                // DataObject.load receives this model as the container for the new ones.
                DatabaseWatcher.getInstance().release(TransportFulfillmentTableModel.this);
                try {
                    // The left join on person keeps fulfillments that have no driver, with null
                    // name columns. Activity and vehicle rows are joined by id, and the single
                    // placeholder is bound to the activity id.
                    final List<TransportFulfillment> list = DataObject.load(
                            TransportFulfillment.class,
                            TransportFulfillmentTableModel.this,
                            "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, " +
                                    "aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, " +
                                    "transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, " +
                                    "aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor " +
                                    "left join person on transport_transportmiddel_sjafor.person_id = person.id, " +
                                    "aktivitet, transportmiddel where aktivitet.id = ? and " +
                                    "aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and " +
                                    "transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id",
                            transportActivity.getId());

                    // Clearing and adding in one event-thread task replaces the old rows with the
                    // new list in a single step.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                            addAll(list);
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }

            }
        }).start();
    }

    public void clearAndRelease() {
        clear();
        DatabaseWatcher.getInstance().release(this);
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects) {
        // Each object is cast to TransportFulfillment, so the list must contain only that type, or
        // the cast fails on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    remove((TransportFulfillment) objects.get(i));
                }
            }
        });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    add((TransportFulfillment) objects.get(i));
                }
            }
        });
    }

    @Override
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    TransportFulfillment object = (TransportFulfillment) objects.get(i);
                    // Changed objects that are not already in the table are ignored. A matching
                    // row's instance is updated from the incoming object, and that object is then
                    // passed to update.
                    final int index = indexOf(object);
                    if (index >= 0) {
                        get(index).update(object);
                        update(object);
                    }
                }
            }
        });
    }

}
