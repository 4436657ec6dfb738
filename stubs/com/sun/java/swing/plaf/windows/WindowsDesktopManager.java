// Stand-in for com.sun.java.swing.plaf.windows.WindowsDesktopManager (only in Windows JDKs): the plain desktop manager.
package com.sun.java.swing.plaf.windows;

import javax.swing.DefaultDesktopManager;

public class WindowsDesktopManager extends DefaultDesktopManager {
	private static final long serialVersionUID = 1L;
}
