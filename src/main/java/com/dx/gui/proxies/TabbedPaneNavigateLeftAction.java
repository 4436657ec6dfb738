/*
 * An action that moves one tab to the left through the TabbedPaneNavigateLeftProxy of the focused
 * component. It is enabled whenever such a proxy is reported, with no further capability check.
 */
package com.dx.gui.proxies;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class TabbedPaneNavigateLeftAction extends ProxyAction {
    private TabbedPaneNavigateLeftProxy proxy;

    public TabbedPaneNavigateLeftAction() {
        super("Venstre fane", "Gå en fane til venstre", null, "control alt LEFT");
        setEnabled(false);
        registerProxy(TabbedPaneNavigateLeftProxy.class);    
    }

    @Override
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
     * reset leaves the enabled state and target untouched, unlike DeleteAction, InsertAction and
     * SaveAction, which disable themselves.
     */
    @Override
    public void reset() {}

    @Override
    public void actionPerformed(ActionEvent e) {
        proxy.goLeft();
    }

}
