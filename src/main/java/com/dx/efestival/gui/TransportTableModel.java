/*
 * A table model of transport activities that supplies eight cell values, their headers and
 * preferred widths through ColumnModelCreator. It forwards edits and row removals to a
 * TransportManager. Columns share one index scheme across getValueAt, getPrefferedWith and
 * getHeaderValue, and each method's default case covers column 7, the description.
 */
package com.dx.efestival.gui;

import com.dx.efestival.model.TransportActivity;
import com.dx.gui.ColumnModelCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransportTableModel extends StandardDataobjectTableModel<TransportActivity> implements ColumnModelCreator {

    private DateFormat dateFormat;
    private TransportManager transportManager;

    public TransportTableModel(TransportManager transportManager) {
        // Date and time are combined in one SHORT-style format, used for column 2.
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        this.transportManager = transportManager;
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        TransportActivity transportActivity = data.get(rowIndex);

        switch (columnIndex) {
            case 0:
                // Column 0 holds the fulfillment flag, which gets an empty header and an 18-wide
                // column.
                return transportActivity.isFulfilled();
            case 1:
                return transportActivity.getNavn();
            case 2:
                Date start = transportActivity.getStartDateTime();
                // A null start date shows as an empty string instead of being passed to format.
                return start == null ? "" : dateFormat.format(start);
            case 3:
                return transportActivity.getFromLocation();
            case 4:
                return transportActivity.getToLocation();
            case 5:
                return transportActivity.getPassengers();
            case 6:
                return transportActivity.getGoods();
            default:
                return transportActivity.getDescription();
        }
    }

    @Override
    public int getPrefferedWith(int column) {
        switch (column) {
            case 0:
                return 18;
            case 1:
                return 200;
            case 2:
                return 100;
            case 3:
                return 150;
            case 4:
                return 150;
            case 5:
                return 40;
            case 6:
                return 60;
            default:
                return 300;
        }
    }

    @Override
    public void changed(TransportActivity object) {
        super.changed(object);
        transportManager.objectChanged(object);
    }

    @Override
    public void remove(int row) {
        // The object is read before super.remove, because afterwards the index would point to a
        // different row or be out of range; a null row skips the manager notification.
        TransportActivity object = data.get(row);
        if (object != null) {
            transportManager.objectDeleted(object);
        }
        super.remove(row);
    }

    @Override
    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "";
            case 1:
                return "Navn";
            case 2:
                return "Tidspunkt";
            case 3:
                return "Fra";
            case 4:
                return "Til";
            case 5:
                return "Psg";
            case 6:
                return "Kolli";
            default:
                return "Beskrivelse";
        }
    }
}
