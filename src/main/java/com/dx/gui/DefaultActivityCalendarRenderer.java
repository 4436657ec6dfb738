/*
 * Renders a calendar activity as one reused green label whose HTML text shows the description in
 * bold above a start–end time range. Each call to getRenderer reconfigures and returns the same
 * label, with a line border when selected and an empty border otherwise.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DefaultActivityCalendarRenderer extends JLabel implements ActivityCalendarRenderer {
	
	protected DateFormat dateFormat;
	
	private Border selectedBorder;
	private Border border;
	
	public DefaultActivityCalendarRenderer() {
		dateFormat = new SimpleDateFormat("HH:mm");
		// Both borders are built with 2-pixel insets on every side.
		selectedBorder = new LineBorder(true,true,true,true,new Insets(2,2,2,2));
		border = new EmptyBorder(2,2,2,2);
		setVerticalAlignment(SwingConstants.TOP);
	}
	
	@Override
	public void paint(Graphics g) {
		// Fills the whole label area from 0,0 with the background colour before the normal label
		// painting runs.
		g.setColor(getBackground());
		Rectangle r = getBounds();
		g.fillRect(0, 0, r.width, r.height);
		super.paint(g);
	}
	
	@Override
	public JComponent getRenderer(CalendarActivity activity, boolean isSelected) {
		setBorder(isSelected ? selectedBorder : border);
		setOpaque(true);
		setBackground(new Color(70,179,112));
		setForeground(Color.white);
		
		String desc = activity.getActivityDescription();
		if (desc != null && desc.length() > 0) {
			// Angle brackets are removed so the description cannot add its own markup to the HTML
			// built below.
			desc = desc.replace("<","");
			desc = desc.replace(">","");
		}
		// The line break is added only for a non-empty description, e.g. "Meeting" from 09:00 to
		// 10:30 gives bold Meeting, a break, then 09:00 - 10:30.
		setText(String.format("<html><body><b>%s</b>%s%s - %s</body></html>", desc == null ? "" : desc, desc == null || desc.length() == 0 ? "" : "<br>", dateFormat.format(activity.getActivityStart()), dateFormat.format(activity.getActivityEnd())));
		
		return this;
	}

}
