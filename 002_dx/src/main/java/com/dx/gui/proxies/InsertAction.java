/*
 * Enables an insert command while the current proxy implements InsertProxy and allows insertion,
 * then hands the triggering event to that proxy.
 */
package com.dx.gui.proxies;

import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class InsertAction extends ProxyAction {
    private InsertProxy proxy;

    public InsertAction() {
        super("Sett inn", "Sett inn", ImageLoader.loadImageIcon("icons", "add.png"), "INSERT");
        setEnabled(false); // default
        registerProxy(InsertProxy.class);
    }

    /**
     * Works out the state first and sets it once; the null proxy that cleanup passes leaves the
     * action disabled.
     */
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        boolean enabled = false;
        this.proxy = null;
        if (proxy instanceof InsertProxy && ((InsertProxy) proxy).canInsert()) {
            enabled = true;
            this.proxy = (InsertProxy) proxy;
        }
        setEnabled(enabled);
    }

    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }

    public void reset() {
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        proxy.doInsert(e);
    }
}
