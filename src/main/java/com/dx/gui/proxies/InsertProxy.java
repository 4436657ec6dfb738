/*
 * Capability that InsertAction checks and then calls with its triggering event.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

public interface InsertProxy extends Proxy {
    boolean canInsert();
    void doInsert(ActionEvent e);
}
