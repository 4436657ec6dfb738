/*
 * Resource-group search panel that pairs the ResourceGroup class with its editor and table model
 * in the shared search panel.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.ResourceGroup;

import java.sql.SQLException;

public class SearchResourceGroup extends ReferenceDataSearchPanel<ResourceGroup>
{

	public SearchResourceGroup() throws DatabaseException, SQLException
	{
		super(ResourceGroup.class, new ResourceGroupEditor(), new ResourceGroupTableModel());
	}

}
