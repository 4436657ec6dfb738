package com.dx.gui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Wide scroll bar that is easy to use on a touch screen.
 */
public class LargeScrollBarUI extends BasicScrollBarUI {

	private static final int SIZE = 40;

	public Dimension getPreferredSize(JComponent c) {
		// Vertical bars are 40 wide and 120 tall; horizontal bars are the same turned sideways.
		return scrollbar.getOrientation() == JScrollBar.VERTICAL ? new Dimension(SIZE, SIZE * 3) : new Dimension(SIZE * 3, SIZE);
	}

	protected Dimension getMinimumThumbSize() {
		// The thumb never shrinks below 40 by 40, so it stays easy to hit.
		return new Dimension(SIZE, SIZE);
	}
}
