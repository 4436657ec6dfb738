/*
 * A toggle action for locking to the selected show, enabled only while the show table has at least
 * one selected row. Selection changes in the table recompute the enabled state, and connecting
 * disables it until the selection changes again. actionPerformed does nothing here.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LockAction extends GenericAction implements ConnectionListener, ListSelectionListener {
    
    private ShowTable table;

    public LockAction(ShowTable table) {
        super("Lås", "Lås til valgte forestilling", ImageLoader.loadImageIcon("dx", "lock.gif"), "Control L", false, true);
        
        this.table = table;
        setIsToggleAction(true);
        Connection.getInstance().addConnectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
    
        // This is queued on the event thread, so the disable takes effect after the constructor
        // has returned.
        GuiUtil.runSwingSafeLater(new Runnable() {
            public void run() {
                LockAction.this.setEnabled(false);
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // not used
    }

    public void connect() throws Exception {
        setEnabled(false);
    }

    public void disconnect() {
        // not used
    }

    public String getDescription() {
        return null;
    }

    public void valueChanged(ListSelectionEvent e) {
        // The action is enabled exactly when one or more rows are selected.
        int[] selection = table.getSelectedRows();
        setEnabled(selection != null && selection.length > 0);
    }

}
