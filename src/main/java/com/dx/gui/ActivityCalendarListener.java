package com.dx.gui;

/**
 * Told when an activity in a DXActivityCalendar is selected or opened (double click).
 */
public interface ActivityCalendarListener {

	void activitySelected(DXActivityCalendar source, CalendarActivity activity);

	/**
	 * Row and column are those of the cell that was double clicked.
	 */
	void activityOpened(DXActivityCalendar source, CalendarActivity activity, int row, int column);
}
