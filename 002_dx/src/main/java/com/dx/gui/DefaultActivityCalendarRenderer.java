/*
 * Renders a calendar activity as one green label, reused for every call, that shows the
 * description in bold above its start and end times as HH:mm. getRenderer sets up the label for
 * each activity and returns it, so the caller must paint it before asking for the next activity.
 * paint fills the whole background itself and then lets the label draw its text.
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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DefaultActivityCalendarRenderer extends JLabel implements ActivityCalendarRenderer {
	protected DateFormat dateFormat = new SimpleDateFormat("HH:mm");
	private Border selectedBorder = new LineBorder(true, true, true, true, new Insets(2, 2, 2, 2));
	private Border border = new EmptyBorder(2, 2, 2, 2);

	public DefaultActivityCalendarRenderer() {
		setVerticalAlignment(TOP);
	}
	@Override
	public void paint(Graphics g) {
		g.setColor(getBackground());
		Rectangle bounds = getBounds();
		g.fillRect(0, 0, bounds.width, bounds.height);
		super.paint(g);
	}
	public JComponent getRenderer(CalendarActivity activity,
			boolean selected) {
		// Both borders have 2-pixel insets, so selecting an activity changes only the outline and
		// does not shift the text.
		setBorder(selected ? selectedBorder : border);
		setOpaque(true);
		
		setBackground(new Color(70, 179, 112));
		setForeground(Color.white);
		String description = activity.getActivityDescription();
		if (description != null && description.length() > 0) {
			// Angle brackets are removed because the description goes inside HTML, where they
			// would be read as markup.
			description = description.replace("<", "");
			description = description.replace(">", "");
		}
		setText(String.format("<html><body><b>%s</b>%s%s - %s</body></html>", 
			description == null ? "" : description,
			description == null || description.length() == 0 ? "" : "<br>",
			dateFormat.format(activity.getActivityStart()),			dateFormat.format(activity.getActivityEnd())));
		return this;
	}

}
