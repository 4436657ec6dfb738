package com.dx.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;

/**
 * One shared tooltip-like label shown over the active window, e.g. for the speed search text.
 */
public class TooltipPanel extends JLabel {

	private static TooltipPanel instance;

	/**
	 * Lazily creates the single shared label; it can sit in only one window at a time.
	 */
	public static synchronized TooltipPanel getInstance() {
		if (instance == null) {
			instance = new TooltipPanel();
		}
		return instance;
	}

	private TooltipPanel() {
		setOpaque(true);
		setBackground(new Color(255, 255, 225));
		setForeground(Color.black);
		setBorder(BorderFactory.createLineBorder(Color.darkGray));
	}

	/**
	 * Showing means placed in a window's layered pane.
	 */
	public boolean isShowing() {
		return getParent() != null && super.isShowing();
	}

	/**
	 * Shows the text at x, y in the coordinates of the active window's layered pane.
	 */
	public void showText(int x, int y, String text) {
		// Removes the label from any earlier window first; with no active root pane window it
		// stays hidden.
		dispose();
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		if (!(window instanceof RootPaneContainer)) {
			return;
		}
		JLayeredPane layeredPane = ((RootPaneContainer) window).getLayeredPane();
		setText(text);
		// The popup layer keeps the label above the window's ordinary content.
		layeredPane.add(this, JLayeredPane.POPUP_LAYER);
		Dimension size = getPreferredSize();
		// Components in a layered pane are placed by explicit bounds, so the size is set here.
		setBounds(x, y, size.width, size.height);
		layeredPane.repaint();
	}

	public void updateText(String text) {
		setText(text);
		Dimension size = getPreferredSize();
		// Keeps the current position and only resizes to fit the new text.
		setSize(size);
		if (getParent() != null) {
			getParent().repaint();
		}
	}

	/**
	 * Hides the tooltip.
	 */
	public void dispose() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
			parent.repaint();
		}
	}
}
