package com.dx.gui;

import java.awt.Color;
import java.awt.Dimension;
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
 * Flat toolbar button look: no focus ring, a soft box on rollover, a darker one when pressed or
 * selected. Touch buttons get extra padding.
 */
public class FocusButtonUI extends BasicButtonUI {

	private boolean touchButtons;

	public FocusButtonUI() {
		this(false);
	}

	public FocusButtonUI(boolean touchButtons) {
		this.touchButtons = touchButtons;
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		button.setRolloverEnabled(true);
		button.setOpaque(false);
		// No default fill, so only the rounded box drawn in paint shows.
		button.setContentAreaFilled(false);
		int pad = touchButtons ? 10 : 4;
		// Horizontal padding is 2 more than vertical: 10 by 12 for touch buttons, 4 by 6
		// otherwise.
		button.setBorder(new EmptyBorder(pad, pad + 2, pad, pad + 2));
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension d = super.getPreferredSize(c);
		if (touchButtons && d != null) {
			// Touch buttons are at least 48 pixels in each direction.
			d.width = Math.max(d.width, 48);
			d.height = Math.max(d.height, 48);
		}
		return d;
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		Color fill = null;
		// Reads as (pressed and armed) or selected; a selected button stays dark even when
		// disabled, while rollover shows only when enabled.
		if (model.isPressed() && model.isArmed() || model.isSelected()) {
			fill = new Color(0, 0, 0, 50);
		} else if (model.isRollover() && button.isEnabled()) {
			fill = new Color(255, 255, 255, 120);
		}
		if (fill != null) {
			// Drawn on a copy so the antialiasing hint does not carry into super.paint.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(fill);
			g2.fillRoundRect(1, 1, c.getWidth() - 2, c.getHeight() - 2, 6, 6);
			g2.setColor(new Color(0, 0, 0, 70));
			// One pixel narrower than the fill, because drawRoundRect covers width+1 by height+1.
			g2.drawRoundRect(1, 1, c.getWidth() - 3, c.getHeight() - 3, 6, 6);
			g2.dispose();
		}
		super.paint(g, c);
	}

	/**
	 * Left empty so BasicButtonUI paints no pressed fill of its own.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
	}

	/**
	 * Left empty so no focus ring is drawn.
	 */
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
	}
}
