/*
 * Capability that TabbedPaneNavigateLeftAction forwards its command to.
 */
package com.dx.gui.proxies;

public interface TabbedPaneNavigateLeftProxy extends Proxy {
    void goLeft();
}
