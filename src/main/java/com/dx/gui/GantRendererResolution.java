package com.dx.gui;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Time scale of a Gantt column: where it starts and how many pixels one hour, day or week takes.
 */
public class GantRendererResolution {

	/**
	 * field steps the calendar by one unit, millis maps time to pixels, and width is the pixels
	 * per unit.
	 */
	public enum Resolution {
		HOUR(Calendar.HOUR_OF_DAY, 60L * 60 * 1000, 40),
		DAY(Calendar.DAY_OF_YEAR, 24L * 60 * 60 * 1000, 40),
		WEEK(Calendar.WEEK_OF_YEAR, 7L * 24 * 60 * 60 * 1000, 60);

		private final int field;
		private final long millis;
		private final int width;

		Resolution(int field, long millis, int width) {
			this.field = field;
			this.millis = millis;
			this.width = width;
		}

		/** The Calendar field of one unit. */
		public int getField() {
			return field;
		}

		/** The length of one unit in milliseconds. */
		public long getMillis() {
			return millis;
		}

		/** The width of one unit in pixels. */
		public int getWidth() {
			return width;
		}
	}

	private Resolution resolution;
	private Date date;

	public GantRendererResolution(Resolution resolution, Date date) {
		this.resolution = resolution;
		setDate(date);
	}

	public Resolution getResolution() {
		return resolution;
	}

	public void setResolution(Resolution resolution) {
		this.resolution = resolution;
	}

	/**
	 * The start of the scale: the given date at midnight.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// A null date means today. The scale always starts at midnight.
		this.date = DateField.startOfDay(date == null ? new Date() : date);
	}

	/**
	 * The x position of a time on the scale.
	 */
	public int getX(Date time) {
		// For DAY with width 40, a time 36 hours after the start gives 36 / 24 * 40 = 60. Times
		// before the start give a negative x.
		return (int) Math.round((time.getTime() - date.getTime()) * (double) resolution.getWidth() / resolution.getMillis());
	}

	/**
	 * The start of unit number index on the scale.
	 */
	public Date getUnitStart(int index) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// A calendar step keeps the wall-clock time, so across a daylight saving change a DAY or
		// WEEK unit start can be an hour off from the index * millis that getX uses.
		cal.add(resolution.getField(), index);
		return cal.getTime();
	}
}
