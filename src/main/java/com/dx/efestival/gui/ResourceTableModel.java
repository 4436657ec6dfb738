/*
 * Shows the current partner's resources as a six-column table. The constructor passes Resource.sql
 * and the partner ID from the Connection singleton to the superclass. getValueAt, getPrefferedWith
 * and getHeaderValue share the same six column indices, so a column change must be made in all
 * three.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Resource;
import com.dx.gui.ColumnModelCreator;

public class ResourceTableModel extends StandardDataobjectTableModel<Resource> implements ColumnModelCreator {

	public ResourceTableModel() throws DatabaseException {
		super(Resource.class, Resource.sql, Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Resource resource = get(rowIndex);

		switch (columnIndex) {
			case 0:
				return resource.getName();
			case 1: {
				String unit = resource.getUnit();
				Float number = resource.getNumber();
				// Joins a two-decimal amount (or "--" when null) with the unit. For example, 3.5
				// and "kg" give "3.50 kg", and a null unit leaves a trailing space.
				return (number == null ? "--" : String.format("%.2f", number)) + " " + (unit == null ? "" : unit);
			}
			case 2:
				return resource.getResourceGroupName();
			case 3:
				return resource.getSupplierName();
			case 4:
				return resource.getDescription();
			case 5:
				return resource.getNote();
		}

		return null;
	}

	@Override
	public int getPrefferedWith(int column) {
		switch (column) {
			case 0:
				return 100;
			case 1:
				return 80;
			case 2:
			case 3:
				return 100;
			case 4:
			case 5:
				return 150;
		}

		// Column indices outside 0–5 get width 0.
		return 0;
	}

	@Override
	public String getHeaderValue(int column) {
		switch (column) {
			case 0:
				return "Navn";
			case 1:
				return "Beholdning";
			case 2:
				return "Gruppe";
			case 3:
				return "Leverandør";
			case 4:
				return "Beskrivelse";
			case 5:
				return "Merknad";
		}

		return null;
	}
}
