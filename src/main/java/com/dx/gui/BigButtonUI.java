package com.dx.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Large rounded button for touch screens: bold text on a shaded face, darker while pressed.
 */
public class BigButtonUI extends BasicButtonUI {

	/**
	 * The look-and-feel fill and border are turned off, so only the rounded face painted below
	 * shows. The 14 by 20 px padding and 20 pt bold text size the button for fingers.
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		button.setOpaque(false);
		button.setContentAreaFilled(false);
		button.setBorder(new EmptyBorder(14, 20, 14, 20));
		button.setFont(button.getFont().deriveFont(Font.BOLD, 20f));
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color top = new Color(250, 250, 250);
		Color bottom = new Color(200, 205, 215);
		// The gradient flips while pressed with the mouse still over the button, or while a toggle
		// model is selected.
		if (model.isPressed() && model.isArmed() || model.isSelected()) {
			Color t = top;
			top = bottom.darker();
			bottom = t;
		}
		if (!button.isEnabled()) {
			top = bottom = new Color(225, 225, 225);
		}
		// The face is inset one pixel on each side. The outline is one pixel smaller, so its
		// stroke stays inside the component.
		int w = c.getWidth() - 2;
		int h = c.getHeight() - 2;
		g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
		g2.fillRoundRect(1, 1, w, h, 16, 16);
		g2.setColor(Color.gray);
		g2.drawRoundRect(1, 1, w - 1, h - 1, 16, 16);
		g2.dispose();
		super.paint(g, c);
	}

	/**
	 * These are empty so the basic pressed fill and focus box do not cover the custom face.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
	}

	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
	}
}
