package com.dx.common;

import java.text.DateFormat;
import java.util.Date;

/**
 * A date that shows as a short date (e.g. as a chart category) and sorts by time.
 */
public class FormattedDate implements Comparable<FormattedDate> {

	private final Date date;

	/**
	 * The date must not be null, because every method below dereferences it.
	 */
	public FormattedDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public int compareTo(FormattedDate other) {
		return date.compareTo(other.date);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is to the millisecond, so two dates that show as the same day can be unequal.
		return obj instanceof FormattedDate && date.equals(((FormattedDate) obj).date);
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		// Formatted in the default locale on each call, so the shown text can vary by locale while
		// the ordering does not.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}
}
