/*
 * A tabbed pane that registers itself with Proxies as the target of left and right tab navigation
 * and loads the two matching actions, moving the selection one tab at a time.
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

    public void goLeft() {
        int selectedIndex = getModel().getSelectedIndex();
        // Index 0, or -1 when nothing is selected, leaves the selection as it is.
        if (selectedIndex > 0) getModel().setSelectedIndex(selectedIndex - 1);
    }

    public void goRight() {
        // With no tabs the index is -1, which fails the check below, so nothing is selected.
        int selectedIndex = getModel().getSelectedIndex();
        // Stops at the last tab, bounded by the tab count.
        if (selectedIndex < getTabCount() - 1)
            getModel().setSelectedIndex(selectedIndex + 1);

    }
}
