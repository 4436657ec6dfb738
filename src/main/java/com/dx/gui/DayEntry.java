package com.dx.gui;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * An appointment in a day calendar: from startHour on the given day, lasting whole hours.
 */
public class DayEntry {

	private String name;
	private String description;
	private Date from;
	private Date to;

	public DayEntry(String name, String description, Date day, int startHour, int hours) {
		this.name = name;
		this.description = description;
		Calendar cal = new GregorianCalendar();
		cal.setTime(day);
		// The calendar is lenient, so startHour 24 or more rolls into the following day.
		cal.set(Calendar.HOUR_OF_DAY, startHour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		from = cal.getTime();
		// Adding hours crosses midnight correctly: start 22 with 4 hours ends at 02:00 the next
		// day.
		cal.add(Calendar.HOUR_OF_DAY, hours);
		to = cal.getTime();
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * True when the time falls within the entry (the end excluded).
	 */
	public boolean matches(Date date) {
		// Half-open range, so back-to-back entries never both match their shared boundary.
		return !date.before(from) && date.before(to);
	}
}
