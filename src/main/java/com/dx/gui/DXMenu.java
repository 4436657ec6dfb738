/*
 * A menu with an optional mnemonic whose add(Action) wraps each action in a DXMenuItem, so such
 * actions must be GenericActions.
 */
package com.dx.gui;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DXMenu extends JMenu {
    public DXMenu(String s) {
        this(s, null);
    }

    public DXMenu(String s, Character mnemonic) {
        super(s);
        if (mnemonic != null) {
            setMnemonic(mnemonic.charValue());
        }
    }

    public JMenuItem add(Action a) {
        JMenuItem menuItem = new DXMenuItem(a);
        add(menuItem);
        return menuItem;
    }
}
