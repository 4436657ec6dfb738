/*
 * Supplies a seven-column, Monday-to-Sunday table of activities for the week that contains the
 * selected date. Each cell's row is a time slot and its column is a day, and the cell lists the
 * activities that cover that slot on that day. Column dates are derived from the selected date,
 * and every change to the date or to the activities fires fireTableDataChanged. A single calendar
 * is shared by several methods, and each one sets its time before using it.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeekCalendarModel extends DXActivityCalendarModel {
	
	private ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
	/**
	 * The same list is cleared and returned by every getActivites call, so callers must copy it if
	 * they keep it.
	 */
	private ArrayList<CalendarActivity> matching = new ArrayList<CalendarActivity>();
	private GregorianCalendar cal = new GregorianCalendar();
	/**
	 * Filled in by setDate, using the calendar year rather than the week-based year.
	 */
	private int year, week;
	private Date date;
	
	public WeekCalendarModel() {
		setDate(new Date());
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnDescription(int column) {
		switch (column) {
		case 0: return "Mandag";
		case 1: return "Tirsdag";
		case 2: return "Onsdag";
		case 3: return "Torsdag";
		case 4: return "Fredag";
		case 5: return "Lørdag";
		default: return "Søndag";
		}
	}

	
	public void setDate(Date d) {
		date = d;
		cal.setTime(d);
		week = cal.get(Calendar.WEEK_OF_YEAR);
		year = cal.get(Calendar.YEAR);
		fireTableDataChanged();
	}
	
	public void setActivities(List<? extends CalendarActivity> activities) {
		this.activities.clear();
		this.activities.addAll(activities);
		fireTableDataChanged();
	}

	public void addActivity(CalendarActivity activity) {
		this.activities.add(activity);
		fireTableDataChanged();
	}
	
	/**
	 * For example, if the selected date is a Wednesday (column 2), column 0 adds -2 days and gives
	 * that week's Monday at the same time of day.
	 */
	private Date getDate(int column) {
		cal.setTime(date);
		int selectedDateColumn = mapDayToColumn(cal.get(Calendar.DAY_OF_WEEK));
		cal.add(Calendar.DATE, (column - selectedDateColumn));
		return cal.getTime();
		
	}

	private int mapDayToColumn(int day) {
		switch (day) {
		case Calendar.MONDAY: return 0;
		case Calendar.TUESDAY: return 1;
		case Calendar.WEDNESDAY: return 2;
		case Calendar.THURSDAY: return 3;
		case Calendar.FRIDAY: return 4;
		case Calendar.SATURDAY: return 5;
		default: return 6;
		}
	}

	@Override
	public List<CalendarActivity> getActivites(int row, int column) {
		matching.clear();
		Date date = getDate(column);
		// The slot's bounds come from this row's start and end entries combined with the column's
		// day.
		Date rowStart = Util.merge(date, rowTimeEntries.get(row).start), rowEnd = Util.merge(date, rowTimeEntries.get(row).end);
		
		for (int i=0; i<activities.size(); i++) {
			CalendarActivity activity = activities.get(i);
			// An activity matches only if it covers the whole slot. Activities without a start are
			// skipped, and those with a start must also have an end.
			if (activity.getActivityStart() != null &&
					activity.getActivityStart().getTime() <= rowStart.getTime() &&
					activity.getActivityEnd().getTime() >= rowEnd.getTime()) {
				matching.add(activity);
			}
		}
		
		return matching;
	}

	@Override
	public boolean isAnotherColumnStartRow(CalendarActivity activity,
			int column) {
		Date date = Util.ensureDate(getDate(column));
		return activity.getActivityStart().getTime() < date.getTime();
	}

	@Override
	public boolean isAnotherColumnEndRow(CalendarActivity activity,
			int column) {
		Date date = Util.ensureDate(getDate(column));
		// One day later minus one second is the last second of the column's day, for example
		// 23:59:59 when the date is at midnight.
		cal.setTime(date);
		cal.add(Calendar.DATE, 1);
		cal.add(Calendar.SECOND, -1);
		return activity.getActivityEnd().getTime() > cal.getTime().getTime();
	}

	private int mapColumnToDay(int day) {
		switch (day) {
		case 0: return Calendar.MONDAY;
		case 1: return Calendar.TUESDAY;
		case 2: return Calendar.WEDNESDAY;
		case 3: return Calendar.THURSDAY;
		case 4: return Calendar.FRIDAY;
		case 5: return Calendar.SATURDAY;
		default: return Calendar.SUNDAY;
		}

	}

	/**
	 * Moves a whole week, so the weekday and the time of day are kept.
	 */
	public void next() {
		cal.setTime(date);
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		setDate(cal.getTime());
	}

	public void prev() {
		cal.setTime(date);
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		setDate(cal.getTime());
	}
	
	public Date getDate() {
		return this.date;
	}

	/**
	 * Removes the first activity that is equal to the given one.
	 */
	public void removeActivity(CalendarActivity selectedActivity) {
		activities.remove(selectedActivity);
		fireTableDataChanged();
	}

}
