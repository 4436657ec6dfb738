/*
 * Reference-data browser for ResourceGroup records, pairing the group editor with the group table
 * model; construction errors propagate.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.ResourceGroup;

import java.sql.SQLException;

public class ResourceGroupBrowser extends ReferenceDataBrowser<ResourceGroup>
{
    public ResourceGroupBrowser() throws DatabaseException, SQLException
    {
        super(ResourceGroup.class, new ResourceGroupEditor(), new ResourceGroupTableModel());
    }
}
