package com.dx.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out top to bottom at their preferred heights, each as wide as the container.
 */
public class VerticalFlowLayout implements LayoutManager {

	private int hgap;
	private int vgap;

	public VerticalFlowLayout() {
		this(5, 5);
	}

	/**
	 * @param hgap space left and right of the components
	 * @param vgap space above, between and below the components
	 */
	public VerticalFlowLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * Children are read from the container at each layout, so nothing is recorded here.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int width = 0;
			// Starts with the top gap; each visible child then adds its height plus the gap below
			// it.
			int height = vgap;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					width = Math.max(width, d.width);
					height += d.height + vgap;
				}
			}
			// For example two children 20 high with vgap 5 give 5 + 25 + 25 = 55, plus insets.
			return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			// Every child gets this same width, whatever its own preferred width.
			int width = parent.getWidth() - insets.left - insets.right - 2 * hgap;
			int x = insets.left + hgap;
			int y = insets.top + vgap;
			for (Component c : parent.getComponents()) {
				if (c.isVisible()) {
					// Sized to the width first, so components that wrap text report their height
					// for that width.
					c.setSize(width, c.getHeight());
					int height = c.getPreferredSize().height;
					c.setBounds(x, y, width, height);
					// Hidden children are skipped and take no space.
					y += height + vgap;
				}
			}
		}
	}
}
