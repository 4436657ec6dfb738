/*
 * The insert counterpart of DeleteAction. Each focus notification clears the target and keeps an
 * InsertProxy only when canInsert is true. Triggering passes the event straight to the proxy's
 * doInsert, with no confirmation.
 */
package com.dx.gui.proxies;

import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Setter inn.
 *
 */
public class InsertAction extends ProxyAction {
    private InsertProxy proxy;

    public InsertAction() {
        super("Sett inn", "Sett inn", ImageLoader.loadImageIcon("icons", "add.png"), "INSERT");
        setEnabled(false);
        registerProxy(InsertProxy.class);
    }

    @Override
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        // The enabled state is computed first and applied once at the end, so this method does not
        // switch the action off and then on again within one notification.
        boolean enabled = false;
        this.proxy = null;
        
        if(proxy instanceof InsertProxy) {
            InsertProxy iproxy = (InsertProxy)proxy;
            if(iproxy.canInsert()) {
                enabled = true;
                this.proxy = (InsertProxy)proxy; 
            }
        }
        setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }
    
    @Override
    public void reset() {
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        proxy.doInsert(e);
    }
}
