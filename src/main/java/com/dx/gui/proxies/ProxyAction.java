/*
 * Base for actions that Proxies enables, disables and retargets as components carrying proxies
 * change. Subclasses register their interface in the constructor, receive each matching proxy
 * through doProxyComponentFocused, and are told through cleanup when that proxy is released.
 */
package com.dx.gui.proxies;

import com.dx.common.GenericAction;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class ProxyAction extends GenericAction {
    /**
     * Last proxy passed in, kept apart from any subclass field so that cleanup can tell whether
     * the released proxy is the current one.
     */
    private Proxy proxy;

    protected ProxyAction() {
    }

    protected ProxyAction(String name) {
        super(name);
    }

    protected ProxyAction(String name, String description) {
        super(name, description);
    }

    protected ProxyAction(String name, String description, Icon icon) {
        super(name, description, icon);
    }

    protected ProxyAction(String name, String description, Icon icon, String keyStroke) {
        super(name, description, icon, keyStroke);
    }

    protected ProxyAction(String name, String description, Icon icon, boolean selected) {
        super(name, description, icon, selected);
    }

    protected ProxyAction(String name, String description, Icon icon, String keyStroke, boolean showText) {
        super(name, description, icon, keyStroke, showText);
    }

    protected ProxyAction(String name, String description, Icon icon, String keyStroke, boolean showText, boolean selected) {
        super(name, description, icon, keyStroke, showText, selected);
    }

    protected void registerProxy(Class<? extends Proxy> proxy) {
        Proxies.registerProxyAction(this, proxy);
    }

    public boolean needsFocus() {
        return true;
    }

    public void doProxyComponentFocused(JComponent comp, Proxy proxy) {
        this.proxy = proxy;
        proxyComponentFocused(comp, proxy);
    }

    public abstract void proxyComponentFocused(JComponent comp, Proxy proxy);

    public abstract void reset();

    /**
     * Passes a null component and proxy, which the subclasses shown treat as having no proxy and
     * disable.
     */
    public void cleanup(Proxy proxy) {
        if (this.proxy == proxy)
            proxyComponentFocused(null, null);
    }
}
