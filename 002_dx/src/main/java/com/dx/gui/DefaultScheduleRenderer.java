/*
 * Shows a schedule activity as an opaque, bordered label reused for each call, with its
 * description as text, light gray when selected and green otherwise.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;

public class DefaultScheduleRenderer extends JLabel implements ScheduleRenderer{

	public DefaultScheduleRenderer() {
		setBackground(Color.green);
		setBorder(new LineBorder(true, true, true, true, new Insets(2, 2, 2, 2)));
		setOpaque(true);
	}
	public Component getScheduleRenderer(CalendarActivity activity, boolean selected) {
		setBackground(selected ? Color.lightGray : Color.green);
		setText(activity.getActivityDescription());
		return this;
	}

}
