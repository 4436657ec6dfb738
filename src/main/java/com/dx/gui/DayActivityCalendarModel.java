/*
 * Calendar model with one column for a single chosen day, which is today by default. setDate
 * records the year and day-of-year of that day. getActivites returns the stored activities that
 * start or end on that day. One calendar is reused for all date work, and one list is reused for
 * the results.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DayActivityCalendarModel extends DXActivityCalendarModel {
	private ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
	private ArrayList<CalendarActivity> matching = new ArrayList<CalendarActivity>();
	private GregorianCalendar cal = new GregorianCalendar();
	private int year;
	private int dayOfYear;
	public DayActivityCalendarModel() {
		setDate(new Date());
	}
	public String getColumnDescription(int column){
		return "I dag";
	}
	public void setActivities(List<? extends CalendarActivity> activities) {
		this.activities.clear();
		this.activities.addAll(activities);
		fireTableDataChanged();
	}
	public int getColumnCount() {
		return 1;
	}
	public void setDate(Date d) {
		cal.setTime(d);
		dayOfYear = cal.get(GregorianCalendar.DAY_OF_YEAR);
		year = cal.get(GregorianCalendar.YEAR);
		fireTableDataChanged();
	}
	public List<CalendarActivity> getActivites(int row, int column) {
		// Row and column are ignored, so every cell gets the same day's activities.
		matching.clear();
		for (int i=0; i<activities.size(); i++) {
			CalendarActivity activity = activities.get(i);
			cal.setTime(activity.getActivityStart());
			// An activity that spans the day without starting or ending on it, such as Monday to
			// Wednesday with Tuesday chosen, is left out.
			if (cal.get(GregorianCalendar.YEAR)==year && cal.get(GregorianCalendar.DAY_OF_YEAR)==dayOfYear) {
				matching.add(activity);
			}
			else {
				cal.setTime(activity.getActivityEnd());
				if (cal.get(GregorianCalendar.YEAR)==year && cal.get(GregorianCalendar.DAY_OF_YEAR)==dayOfYear) {
					matching.add(activity);
				}
			}
		}
		// The same list is cleared and refilled on every call, so callers must not keep it across
		// calls.
		return matching;
	}
	public boolean isAnotherColumnStartRow(CalendarActivity activity, int column) {
		return false;
	}
	public boolean isAnotherColumnEndRow(CalendarActivity activity, int column) {
		return false;
	}
}
