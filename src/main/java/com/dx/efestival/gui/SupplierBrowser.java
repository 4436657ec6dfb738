/*
 * A reference-data browser for suppliers, passing the same boolean to both its editor and its
 * table model.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Supplier;

public class SupplierBrowser extends ReferenceDataBrowser<Supplier> {
	public SupplierBrowser(boolean supplier) throws DatabaseException {
		super(Supplier.class, new SupplierEditor(supplier), new SupplierTableModel(supplier));
	}
}
