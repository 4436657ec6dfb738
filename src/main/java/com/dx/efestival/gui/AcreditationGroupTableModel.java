/*
 * Table of the current partner's accreditation groups. The partner id is read once, when the model
 * is built, and bound to the query. There are two columns: the inactive flag, with an empty
 * header, and the group name.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.ColumnModelCreator;

/**
 * Viser listen over akkreditringsgruppene.
 *
 */
public class AcreditationGroupTableModel extends StandardDataobjectTableModel<AcreditationGroup> implements ColumnModelCreator {
  public AcreditationGroupTableModel() throws DatabaseException {
    super(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?",
        Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
  }

  public int getColumnCount() {
    return 2;
  }

  public Object getValueAt(int row, int column) {
    AcreditationGroup grp = get(row);

    // Column 0 gives a Boolean for the inactive flag, and every other column index gives the name.
    return (column == 0) ? (Object) Boolean.valueOf(grp.isInactiv()) : (Object) grp.getName();
  }

  public int getPrefferedWith(int column) {
    // Preferred widths are 20 for the flag column and 200 for the name.
    return ((column == 0) ? 20 : 200);
  }

  public String getHeaderValue(int column) {
    return (column == 0) ? "" : "Gruppe";
  }

}
