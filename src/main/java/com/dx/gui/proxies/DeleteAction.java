/*
 * A shared delete action whose target is the DeleteProxy reported for a focused component. Focus
 * notifications arrive at proxyComponentFocused, and the action enables itself only when that
 * proxy says it can delete. When triggered, it asks the user to confirm in a yes/no dialog and
 * calls delete only on yes.
 */
package com.dx.gui.proxies;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Sletter noe.
 *
 */
public class DeleteAction extends ProxyAction {
    private DeleteProxy proxy;
    
    public DeleteAction() {
        super("Slett", "", ImageLoader.loadImageIcon("dx", "delete.png"), "DELETE");
        setEnabled(false);
        registerProxy(DeleteProxy.class);
        setCanBeOveridden(true);
    }

    @Override
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        // The action is disabled and its target cleared first. That way a non-delete proxy, or one
        // that refuses, leaves no stale target from an earlier focus.
        setEnabled(false);
        this.proxy = null;
        if(proxy instanceof DeleteProxy) {
            DeleteProxy delProxy = (DeleteProxy)proxy;
            if(delProxy.canDelete()) {
                setEnabled(true);
                this.proxy = (DeleteProxy)proxy;
                setHelpText(this.proxy.getDeleteDescription());
            }
        }
    }
    
    @Override
    public void reset() {
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null action name falls back to the default verb. The prompt combines that verb with
        // the proxy's delete description, which is also the help text.
        String actionName = proxy.getDeleteActionName();
        if(actionName == null) {
            actionName = "slette";
        }
        
        int ans = JOptionPane.showConfirmDialog(
                GuiUtil.getMainFrame(), 
                String.format("Vil du %s %s?", actionName, proxy.getDeleteDescription()), 
                "Slette?",
                JOptionPane.YES_NO_OPTION);
        
        if(ans == JOptionPane.YES_OPTION) {
            proxy.delete();
        }
    }

}
