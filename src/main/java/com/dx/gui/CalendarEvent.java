package com.dx.gui;

/**
 * Something that can be placed in a schedule: a description and a length in minutes.
 */
public interface CalendarEvent {

	int getEventDuration();

	/**
	 * This is the text shown for the event in a schedule.
	 */
	String getEventDescription();
}
