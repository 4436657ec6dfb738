/*
 * Internal window that wraps a panel and is placed on a JDesktopPane. Every constructor chains to
 * the six-argument one, which stores the desktop. The ones that take a panel put it in a
 * BorderLayout content pane. display adds the window to the desktop, centres it, shows it and
 * selects it, and dispose removes it again.
 */
package com.dx.efestival.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class MDIWindow extends JInternalFrame {
	   private MDIApplicationWindow window;
	   private JDesktopPane desktop;

	public MDIWindow(String title, JPanel panel) {
		// No desktop is given, so display() does nothing for a window built this way.
		this(title, null, true, true, true, false);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(panel);
	}
	public MDIWindow(String title, MDIApplicationWindow window, JPanel panel) {
      this(title, window.getDesktop(), panel, true, true);
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      content.add(panel);
	}
	
	public MDIWindow(String title, JDesktopPane desktop, JPanel panel) {
	      this(title, desktop, panel, true, true);
	      Container content = getContentPane();
	      content.setLayout(new BorderLayout());
	      content.add(panel);
	}
	
	public MDIWindow(String title, JDesktopPane desktop, JPanel panel, boolean resizable, boolean closable) {
	      // The resizable flag also sets maximizable, and iconifiable is false.
	      this(title, desktop, resizable, closable, resizable, false);
	      Container content = getContentPane();
	      content.setLayout(new BorderLayout());
	      content.add(panel);
	}
	
	public MDIWindow(String title, JDesktopPane desktop, boolean resizable, boolean closable) {
	      this(title, desktop, resizable, closable, resizable, false);
	}

	public MDIWindow(String title, JDesktopPane desktop, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		this.desktop = desktop;
	}
	public void display(int width, int height) {
		if (desktop != null) {
			desktop.add(this);
			// For example, an 800x600 desktop and a 400x300 window give (200,150); a 1000-wide
			// window would give a negative x, so x is clamped to 0.
			setSize(width,height);
		    // Center on the desktop, clamped to the top-left corner
		    setLocation(Math.max((desktop.getSize().width  - width)/2, 0), Math.max((desktop.getSize().height - height)/2, 0));
		    
		    setVisible(true);
		    // A vetoable listener may refuse the selection; the window then stays shown but
		    // unselected.
		    try {
		      setSelected(true);
		    } catch (PropertyVetoException e) {
		    	
		    }
		}
	}
	public void display() {
		// pack sets the preferred size of the content, which then becomes the size passed to
		// display(width, height).
		pack();
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		display(width, height);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (desktop != null)
			desktop.remove(this);
	}
}
