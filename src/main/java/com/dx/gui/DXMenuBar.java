/*
 * A menu bar that ignores the UI it is given and always installs a Windows menu bar UI.
 */
package com.dx.gui;

import com.sun.java.swing.plaf.windows.WindowsMenuBarUI;

import javax.swing.JMenuBar;
import javax.swing.plaf.MenuBarUI;

public class DXMenuBar extends JMenuBar {
    @Override
    public void setUI(MenuBarUI ui) {
        super.setUI(new WindowsMenuBarUI());
    }

}
