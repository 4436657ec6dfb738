/*
 * Reference-data browser for access levels that pairs the editor with the table model.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.AccessLevel;

public class AccessLevelBrowser extends ReferenceDataBrowser<AccessLevel> {
    public AccessLevelBrowser() throws DatabaseException {
        super(AccessLevel.class, new AccessLevelEditor(), new AccessLevelTableModel());
    }
}
