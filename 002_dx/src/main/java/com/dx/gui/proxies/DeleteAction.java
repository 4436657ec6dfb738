/*
 * Enables a delete command only while the current proxy implements DeleteProxy and allows
 * deletion, and asks the user to confirm before calling delete on it.
 */
package com.dx.gui.proxies;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class DeleteAction extends ProxyAction {
    private DeleteProxy proxy;

    public DeleteAction() {
        super("Slett", "", ImageLoader.loadImageIcon("dx", "delete.png"), "DELETE");
        setEnabled(false); // default
        registerProxy(DeleteProxy.class);
        setCanBeOveridden(true);
    }

    /**
     * Disables first and drops the old proxy, so a proxy that refuses deletion leaves the action
     * off; the null proxy passed by cleanup does the same.
     */
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        setEnabled(false);
        this.proxy = null;
        if (proxy instanceof DeleteProxy && ((DeleteProxy) proxy).canDelete()) {
            setEnabled(true);
            this.proxy = (DeleteProxy) proxy;
            setHelpText(this.proxy.getDeleteDescription());
        }
    }

    public void reset() {
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        String actionName = proxy.getDeleteActionName();
        // A null name falls back to the default verb, so with the description "kunde 5" the
        // question reads "Vil du slette kunde 5?".
        if (actionName == null)
            actionName = "slette";

        if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du %s %s?", actionName, proxy.getDeleteDescription()), "Slette?", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
            proxy.delete();
        }
    }
}
