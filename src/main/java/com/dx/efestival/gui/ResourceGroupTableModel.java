package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.ColumnModelCreator;

public class ResourceGroupTableModel extends StandardDataobjectTableModel<ResourceGroup> implements ColumnModelCreator {

	public ResourceGroupTableModel() throws DatabaseException {
		// Rows are limited to the partner of the current connection, so a table built before the
		// partner is set would show another partner's groups or fail.
		super(ResourceGroup.class, "select * from ressurs_gruppe where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public int getColumnCount() {
		// This must match the cases in getValueAt and getHeaderValue, which cover columns 0 to 3;
		// a higher index gives null.
		return 4;
	}

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param rowIndex    the row whose value is to be queried
	 * @param columnIndex the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ResourceGroup group = get(rowIndex);

		switch (columnIndex) {
			case 0:
				return group.getName();
			case 1:
				return group.getUnit();
			case 2:
				return group.getDescription();
			case 3:
				return group.getNote();
		}

		return null;
	}

	@Override
	public int getPrefferedWith(int column) {
		switch (column) {
			case 0:
				return 100;
			case 1:
				return 60;
			default:
				return 200;
		}
	}

	@Override
	public String getHeaderValue(int column) {
		switch (column) {
			case 0:
				return "Navn";
			case 1:
				return "Std enhet";
			case 2:
				return "Beskrivelse";
			case 3:
				return "Merknad";
		}

		return null;
	}
}
