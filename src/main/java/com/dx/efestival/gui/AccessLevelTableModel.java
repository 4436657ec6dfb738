/*
 * Table model that lists the access levels of the connected partner in two columns, name and
 * description. It supplies its own headers and preferred widths. It reloads the access-level data
 * through DatabaseWatcher after an item is deleted.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AccessLevel;
import com.dx.gui.ColumnModelCreator;

public class AccessLevelTableModel extends StandardDataobjectTableModel<AccessLevel> implements ColumnModelCreator {

    public AccessLevelTableModel() throws DatabaseException {
        // Loads only the rows whose partner_id equals the current connection's partner ID. A
        // DatabaseException propagates to the caller.
        loadData(AccessLevel.class, "select * from tilgang where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AccessLevel level = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return level.getName();
            // Any column other than 0 falls through to the description.
            default:
                return level.getDescription();
        }
    }

    @Override
    public void deleted(AccessLevel object) {
        try {
            // Reload errors are shown to the user and not rethrown.
            DatabaseWatcher.getInstance().reload(AccessLevel.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    /**
     * Column 0 gets 120 pixels, and every other column gets 250.
     */
    public int getPrefferedWith(int column) {
        return column == 0 ? 120 : 250;
    }

    @Override
    public String getHeaderValue(int column) {
        return column == 0 ? "Navn" : "Beskrivelse";
    }
}
