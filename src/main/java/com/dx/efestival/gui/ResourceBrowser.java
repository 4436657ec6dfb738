/*
 * Reference-data browser for Resource records, pairing the resource editor with its table model;
 * database errors from construction propagate.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Resource;

import java.sql.SQLException;

public class ResourceBrowser extends ReferenceDataBrowser<Resource>
{
    public ResourceBrowser() throws SQLException, DatabaseException
    {
        super(Resource.class, new ResourceEditor(), new ResourceTableModel());
    }
}
