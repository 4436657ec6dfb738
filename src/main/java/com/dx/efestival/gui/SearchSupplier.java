/*
 * Supplier search panel that combines the shared search panel with a supplier editor and table
 * model.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Supplier;

public class SearchSupplier extends ReferenceDataSearchPanel<Supplier>
{

	public SearchSupplier() throws DatabaseException 
	{
		super(Supplier.class, new SupplierEditor(), new SupplierTableModel());
	}

}
