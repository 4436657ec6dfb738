/*
 * Renders a calendar activity as one reused opaque label showing its description, green normally
 * and light gray when selected, framed by a line border with 2-pixel insets.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;

public class DefaultScheduleRenderer extends JLabel implements ScheduleRenderer {
	
	public DefaultScheduleRenderer() {
		setBackground(Color.green);
		setBorder(new LineBorder(true,true,true,true,new Insets(2,2,2,2)));
		setOpaque(true);
	}
	
	@Override
	public Component getScheduleRenderer(CalendarActivity activity, boolean isSelected) {
		setBackground(isSelected ? Color.lightGray : Color.green);
		setText(activity.getActivityDescription());
		return this;
	}
}
