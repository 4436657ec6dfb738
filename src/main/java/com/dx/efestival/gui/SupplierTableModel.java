/*
 * Table model for the current partner's suppliers, or for its other organisations, showing name,
 * phone and email. Rows come from a query filtered on partner ID and on a flag chosen by the
 * constructor. After a delete, all Supplier data is reloaded through DatabaseWatcher, and any
 * failure is shown as an error dialog.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.gui.ColumnModelCreator;

public class SupplierTableModel extends StandardDataobjectTableModel<Supplier> implements ColumnModelCreator {

    public SupplierTableModel() throws DatabaseException {
        this(true);
    }

    public SupplierTableModel(boolean supplier) throws DatabaseException {
        // The parameters bind in order (partner ID, then the flag). The flag is negated, so
        // supplier=true matches rows where ikke_leverandor is false.
        super(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor = ?", Connection.getInstance().getPartner().getPartnerID(),!supplier);
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Supplier supplier = get(rowIndex);
        switch (columnIndex) {
            case 0:
                return supplier.getName();
            case 1:
                return supplier.getTlf();
            case 2:
                return supplier.getEmail();
            default:
                // Any column past 2 yields null.
                return null;
        }
    }

    /**
     * Every column asks for the same width of 100.
     */
    public int getPrefferedWith(int column) {
        return 100;
    }


    public void deleted(Supplier object) {
        try {
            // Reloads the whole Supplier set rather than removing only the deleted row.
            DatabaseWatcher.getInstance().reload(Supplier.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "Navn";
            case 1:
                return "Telefon";
            case 2:
                return "Epost";
            default:
                return null;
        }
    }


}
