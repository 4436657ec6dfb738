/*
 * Enables a move-one-tab-right command whenever the current proxy implements
 * TabbedPaneNavigateRightProxy, and forwards it to goRight.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class TabbedPaneNavigateRightAction extends ProxyAction {
    private TabbedPaneNavigateRightProxy proxy;

    public TabbedPaneNavigateRightAction() {
        super("Høyre fane", "Gå en fane til høyre", null, "control alt RIGHT");
        setEnabled(false); // default
        registerProxy(TabbedPaneNavigateRightProxy.class);
    }

    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        if (proxy instanceof TabbedPaneNavigateRightProxy) {
            setEnabled(true);
            this.proxy = (TabbedPaneNavigateRightProxy) proxy;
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
        proxy.goRight();
    }
}
