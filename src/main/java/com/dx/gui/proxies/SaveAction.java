/*
 * A shared save action driven by SaveProxy objects found on focused components or their ancestors.
 * It enables itself when the proxy says willSave. needsFocus returns false, so Proxies notifies it
 * even for components that are not the focus owner. When triggered, it may confirm through
 * SaveDialog, then runs save inside a RunnableDialog. When that dialog closes, it asks Proxies to
 * refresh action states for the current focus owner.
 */
package com.dx.gui.proxies;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Saves something.
 *
 */
public class SaveAction extends ProxyAction {
    private SaveProxy proxy;
    
    public SaveAction() {
        super("Lagre", "", ImageLoader.loadImageIcon("dx", "save.png"), "control S");
        setEnabled(false);
        registerProxy(SaveProxy.class);
    }

    @Override
    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        // Cleared before checking, so a proxy that will not save leaves the action disabled with
        // no target.
        setEnabled(false);
        this.proxy = null;
        if(proxy instanceof SaveProxy) {
            SaveProxy savProxy = (SaveProxy)proxy;
            if(savProxy.willSave()) {
                setEnabled(true);
                this.proxy = (SaveProxy)proxy;
                setHelpText("Lagre " + this.proxy.getSaveDescription());
            }
        }
    }
    
    @Override
    public boolean needsFocus() {
        return false;
    }
    
    @Override
    public void reset() {
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean shouldSave = true;
        
        // When SaveDialog says not to show itself, the confirmation is skipped and saving goes
        // ahead. Otherwise the dialog's result decides.
        if(SaveDialog.shouldShow()) {
            shouldSave = new SaveDialog(
                    GuiUtil.getMainFrame(), 
                    String.format("Vil du lagre %s?", proxy.getSaveDescription())).
                        display();
        }
    
        if(shouldSave) {
            new RunnableDialog(
                    GuiUtil.getMainFrame(),
                    "Lagrer", 
                    "Lagrer " + proxy.getSaveDescription(), 
                    new RunnableTask() {
                        public void run() {
                            try {
                                // A DatabaseException is shown to the user here rather than thrown
                                // out of the task.
                                proxy.save();
                            } catch (DatabaseException e) {
                                GuiUtil.showError(e);
                            }
                         }

                         public void closed() {
                             Proxies.getInstance().update();
                         }
                    }, 
                    true);
        }
    }
}
