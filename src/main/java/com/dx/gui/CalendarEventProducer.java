package com.dx.gui;

import java.awt.Color;
import java.util.Date;

/**
 * Tells a calendar which days have events, and in which colour to mark them.
 */
public interface CalendarEventProducer {

	boolean hasEvent(Date day);

	Color getColor(Date day);

	/**
	 * Registered listeners are told through eventChanged about each changed day.
	 */
	void addCalendarCacheListener(CalendarEventListener listener);

	void removeCalendarCacheListener(CalendarEventListener listener);
}
