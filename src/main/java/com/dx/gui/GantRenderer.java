package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints one activity as a bar on a Gantt time scale.
 */
public class GantRenderer extends JComponent {

	private CalendarActivity activity;
	private GantRendererResolution resolution;
	private boolean selected;

	/**
	 * Must be called before each paint, because one renderer instance is reused for every
	 * activity. The tooltip follows the activity.
	 */
	public void prepareRenderer(CalendarActivity activity, GantRendererResolution resolution, boolean selected) {
		this.activity = activity;
		this.resolution = resolution;
		this.selected = selected;
		setToolTipText(activity == null ? null : activity.getActivityDescription());
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (resolution == null) {
			return;
		}
		// unit lines
		g.setColor(new Color(230, 230, 230));
		int unit = resolution.getResolution().getWidth();
		// Lines start one unit in, so no line is drawn on the left edge.
		for (int x = unit; x < getWidth(); x += unit) {
			g.drawLine(x, 0, x, getHeight());
		}
		if (activity == null || activity.getActivityStart() == null) {
			return;
		}
		int x1 = resolution.getX(activity.getActivityStart());
		// An activity without an end gets zero length here and is widened below.
		int x2 = activity.getActivityEnd() != null ? resolution.getX(activity.getActivityEnd()) : x1;
		// Bars are at least 3 pixels wide so short activities stay visible.
		if (x2 - x1 < 3) {
			x2 = x1 + 3;
		}
		// This leaves a 3-pixel margin above and below, but the bar is never under 4 pixels tall.
		int h = Math.max(4, getHeight() - 6);
		g.setColor(selected ? new Color(40, 70, 160) : new Color(90, 130, 210));
		g.fillRect(x1, 3, x2 - x1, h);
		g.setColor(Color.darkGray);
		// drawRect covers width + 1 pixels, hence the -1 to keep the outline on the filled area.
		g.drawRect(x1, 3, x2 - x1 - 1, h - 1);
	}
}
