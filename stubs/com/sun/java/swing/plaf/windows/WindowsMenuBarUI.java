// Stand-in for com.sun.java.swing.plaf.windows.WindowsMenuBarUI (only in Windows JDKs): the basic menu bar UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicMenuBarUI;

public class WindowsMenuBarUI extends BasicMenuBarUI {
}
