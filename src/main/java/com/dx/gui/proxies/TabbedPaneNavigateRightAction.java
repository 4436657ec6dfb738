package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Dette er action for gå til høyre tab i en tabbed pane.
 * Denne actionen er bare aktiv når komponenten med fokus
 * har en TabbedPaneNavigateRightProxy.
 *
 * @see TabbedPaneNavigateRightProxy
 */
public class TabbedPaneNavigateRightAction extends ProxyAction {

    private TabbedPaneNavigateRightProxy proxy;

    public TabbedPaneNavigateRightAction() {
        super("Høyre fane", "Gå en fane til høyre", null, "control alt RIGHT");
        // Starts disabled and is enabled only while the focused component supplies a
        // TabbedPaneNavigateRightProxy.
        setEnabled(false);
        registerProxy(TabbedPaneNavigateRightProxy.class);
    }

    /**
    * {@inheritDoc}
    */
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        // Any other proxy disables the action and drops the stored reference.
        if (proxy instanceof TabbedPaneNavigateRightProxy) {
            setEnabled(true);
            this.proxy = (TabbedPaneNavigateRightProxy)proxy;
        } else {
            setEnabled(false);
            this.proxy = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
    }

    /**
    * {@inheritDoc}
    */
    public void actionPerformed(ActionEvent e) {
        // The proxy is set only while the action is enabled, so invoking it while disabled throws
        // NullPointerException.
        proxy.goRight();
    }

}
