package com.dx.gui;

/**
 * Stacks components as a list: top to bottom, full width, no gaps.
 */
public class ListLayout extends VerticalFlowLayout {

	public ListLayout() {
		// Passes zero for both spacing values, which gives the gapless list.
		super(0, 0);
	}
}
