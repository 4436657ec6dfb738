/*
 * Supplies day entries to a calendar: all entries for a given day, or the single entry for a date.
 */
package com.dx.gui;

import java.util.Date;
import java.util.List;

public interface DayCalendarModel {
	public List<DayEntry> getEntries(Date day);
	public DayEntry getEntry(Date date);
}
