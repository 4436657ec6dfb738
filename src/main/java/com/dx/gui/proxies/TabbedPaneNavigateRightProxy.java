package com.dx.gui.proxies;

/**
 * Capability that TabbedPaneNavigateRightAction forwards its command to.
 */
public interface TabbedPaneNavigateRightProxy extends Proxy {
    void goRight();
}
