package com.dx.gui;

import javax.swing.JComponent;

/**
 * Gives the component that paints one activity in a DXActivityCalendar.
 */
public interface ActivityCalendarRenderer {

	/**
	 * The returned component is used to paint the activity, styled according to whether it is
	 * selected.
	 */
	JComponent getRenderer(CalendarActivity activity, boolean isSelected);
}
