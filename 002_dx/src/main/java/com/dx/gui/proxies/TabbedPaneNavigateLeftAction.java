/*
 * Enables a move-one-tab-left command whenever the current proxy implements
 * TabbedPaneNavigateLeftProxy, and forwards it to goLeft.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class TabbedPaneNavigateLeftAction extends ProxyAction {
    private TabbedPaneNavigateLeftProxy proxy;

    public TabbedPaneNavigateLeftAction() {
        super("Venstre fane", "Gå en fane til venstre", null, "control alt LEFT");
        setEnabled(false); // default
        registerProxy(TabbedPaneNavigateLeftProxy.class);
    }

    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        if (proxy instanceof TabbedPaneNavigateLeftProxy) {
            setEnabled(true);
            this.proxy = (TabbedPaneNavigateLeftProxy) proxy;
        } else {
            setEnabled(false);
            this.proxy = null;
        }
    }

    /**
     * Leaves the state untouched; only a later focus update or cleanup, which passes null,
     * disables it.
     */
    public void reset() {
    }

    public void actionPerformed(ActionEvent e) {
        proxy.goLeft();
    }
}
