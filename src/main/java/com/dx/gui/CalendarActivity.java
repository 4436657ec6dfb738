package com.dx.gui;

import java.util.Date;

/**
 * Something with a start and an end that calendars and schedules can show.
 */
public interface CalendarActivity {

	Date getActivityStart();

	/**
	 * DXActivityCalendar draws an end that is not after the start up to 24:00.
	 */
	Date getActivityEnd();

	String getActivityDescription();
}
