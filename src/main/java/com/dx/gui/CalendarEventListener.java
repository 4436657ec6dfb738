package com.dx.gui;

import java.util.Date;

/**
 * Told when the events a CalendarEventProducer has on a day change.
 */
public interface CalendarEventListener {

	/**
	 * The source argument lets one listener watch several producers.
	 */
	void eventChanged(CalendarEventProducer source, Date day);
}
