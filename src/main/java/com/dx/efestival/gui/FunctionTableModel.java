/*
 * Table model that lists the Function records of the connection's partner in six columns: the
 * inactive flag, name, description, note and the two self-registration flags. It also supplies
 * column widths and headers, and writes an activity-log entry when a function is deleted.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.Function;
import com.dx.gui.ColumnModelCreator;

public class FunctionTableModel extends StandardDataobjectTableModel<Function> implements ColumnModelCreator {
    public FunctionTableModel() throws DatabaseException {
        // The superclass loads all functions of the partner, inactive ones included.
        super(Function.class, "select * from funksjon where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
    }

    public int getColumnCount() {
        return 6;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Function function = get(rowIndex);
        switch (columnIndex) {
            case 0:
                return function.isInaktiv();
            case 1:
                return function.getName();
            case 2:
                return function.getDescription();
            case 3:
                return function.getNote();
            case 4:
                return function.isEgenregistreres();
            case 5:
                return function.isEgenregistreresKategori();
        }
        // Column indexes outside 0 to 5 yield null.
        return null;
    }

    /**
     * Flag columns 0, 4 and 5 get 20 and the name column 100. Description, note and any other
     * index fall through to 200.
     */
    public int getPrefferedWith(int column) {
        switch (column) {
            case 0:
                return 20;
            case 1:
                return 100;
            case 4:
                return 20;
            case 5:
                return 20;
        }       
        return 200;
    }

    @Override
    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "";
            case 1:
                return "Navn";
            case 2:
                return "Beskrivelse";
            case 3:
                return "Merknad";
            case 4:
                return "F";
            case 5:
                return "K";
        }
        return null;
    }

    @Override
    public void deleted(Function object) throws DatabaseException {
        // Example: deleting a function named Rigg logs "Slettet Rigg".
        ActivityLog.getInstance().add(String.format("Slettet %s", object.getName()));
    }
}
