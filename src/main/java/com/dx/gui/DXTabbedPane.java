/*
 * Tabbed pane that actions can move one tab left or right. The constructor registers this pane as
 * the target of both navigation proxies and loads the left and right actions.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.TabbedPaneNavigateLeftAction;
import com.dx.gui.proxies.TabbedPaneNavigateLeftProxy;
import com.dx.gui.proxies.TabbedPaneNavigateRightAction;
import com.dx.gui.proxies.TabbedPaneNavigateRightProxy;

import javax.swing.JTabbedPane;

public class DXTabbedPane extends JTabbedPane implements TabbedPaneNavigateLeftProxy, TabbedPaneNavigateRightProxy {
    public DXTabbedPane() {
        Proxies.applyCapabilities(this, this);
        GenericAction.loadAction(TabbedPaneNavigateLeftAction.class);
        GenericAction.loadAction(TabbedPaneNavigateRightAction.class);
    }

    @Override
    public void goLeft() {
        int index = getModel().getSelectedIndex();
        // With the first tab selected (0), or with no selection (-1), the selection stays as it
        // is.
        if (index > 0) {
            getModel().setSelectedIndex(index - 1);
        }
    }

    @Override
    public void goRight() {
        // With no selection the index is -1, so goRight selects tab 0 whenever at least one tab
        // exists.
        int index = getModel().getSelectedIndex();
        // Stops at the last tab, bounded by the tab count.
        if (index < getTabCount() - 1) {
            getModel().setSelectedIndex(index + 1);
        }
    }
}
