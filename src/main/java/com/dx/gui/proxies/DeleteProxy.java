/*
 * Capability that DeleteAction checks, describes, names and then calls.
 */
package com.dx.gui.proxies;

public interface DeleteProxy extends Proxy {
    boolean canDelete();
    void delete();
    String getDeleteDescription();
    String getDeleteActionName();
}
