/*
 * Capability that SaveAction checks, describes and calls; save may throw DatabaseException.
 */
package com.dx.gui.proxies;

import com.dx.db.DatabaseException;

public interface SaveProxy extends Proxy {
    boolean willSave();
    void save() throws DatabaseException;
    String getSaveDescription();
}
