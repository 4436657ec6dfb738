/*
 * Enables a save command while the current proxy implements SaveProxy and will save, optionally
 * asks for confirmation, then runs the save inside a RunnableDialog and refreshes the actions
 * afterwards.
 */
package com.dx.gui.proxies;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class SaveAction extends ProxyAction {
    private SaveProxy proxy;

    public SaveAction() {
        super("Lagre", "", ImageLoader.loadImageIcon("dx", "save.png"), "control S");
        setEnabled(false); // default
        registerProxy(SaveProxy.class);
    }

    public void proxyComponentFocused(JComponent comp, Proxy proxy) {
        setEnabled(false);
        this.proxy = null;
        if (proxy instanceof SaveProxy && ((SaveProxy) proxy).willSave()) {
            setEnabled(true);
            this.proxy = (SaveProxy) proxy;
            setHelpText("Lagre " + this.proxy.getSaveDescription());
        }
    }

    /**
     * Returning false lets doUpdate pass proxies to this action even when the updated component
     * isn't the focus owner.
     */
    @Override
    public boolean needsFocus() {
        return false;
    }

    public void reset() {
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        boolean shouldSave = true;
        // The question is skipped once the user has unticked the ask-again box; answering No or
        // closing the dialog cancels the save.
        if (SaveDialog.shouldShow())
            shouldSave = new SaveDialog(GuiUtil.getMainFrame(), String.format("Vil du lagre %s?", proxy.getSaveDescription())).display();
        if (shouldSave) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer " + proxy.getSaveDescription(), new RunnableTask() {
                public void run() {
                    try {
                        proxy.save();
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }

                public void closed() {
                    // Re-evaluates the actions for the current focus owner, so willSave is asked
                    // again after the save.
                    Proxies.getInstance().update();
                }
            }, true);
        }
    }
}
