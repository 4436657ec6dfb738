package com.dx.gui;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Empty component of a fixed size, used to keep space in a layout.
 */
public class Spacer extends JComponent {

	/**
	 * Equal minimum, preferred and maximum sizes keep layouts from stretching or shrinking it.
	 */
	public Spacer(int width, int height) {
		Dimension size = new Dimension(width, height);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
