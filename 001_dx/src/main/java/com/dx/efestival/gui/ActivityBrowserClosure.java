package com.dx.efestival.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modifisert for å lytte til når markering/valgt i treet endres for å oppdatere knapper.
 */
class ActivityBrowserClosure extends ActivityTree {
    final ActivityBrowser activityBrowser;

    ActivityBrowserClosure(ActivityBrowser activityBrowser, ActivityTreeModel model, ActivityBrowser tree) {
        super(model, tree);
        this.activityBrowser = activityBrowser;
    }

    /**
     * Adds the listener when the table is placed in its scroll pane, so it is attached once the
     * view exists.
     */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        activityBrowser.activityTree.getView().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                // Only a settled selection counts; intermediate drag events would refresh the
                // buttons repeatedly.
                if (!e.getValueIsAdjusting()) {
                activityBrowser.lastIndex = e.getFirstIndex() == activityBrowser.activityTree.getView().getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
                    // While a rollback is in progress, buttons and external listeners are not
                    // notified.
                    if (!activityBrowser.isRollingBack) {
                        activityBrowser.updateActions();
                        for (int i = 0; i < activityBrowser.selectionListeners.size(); i++) {
                            ListSelectionListener listSelectionListener = (ListSelectionListener) activityBrowser.selectionListeners.get(i);
                            listSelectionListener.valueChanged(e);
                        }
                    }
                }
            }
        });
    }
}
