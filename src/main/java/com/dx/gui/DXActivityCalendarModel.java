/*
 * Base for calendar models: subclasses supply the column count, the column labels, the activity
 * list for each hour and column, and whether an activity starts or ends in another column. A
 * static table of 24 hourly RowTimeEntry slots, built once, is shared with DXActivityCalendar for
 * its row arithmetic. The calendar registers itself through setActivityCalendar when it is
 * constructed. The column and activity helpers call it without a null check, so they need that
 * registration, while fireTableDataChanged does nothing before it.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class DXActivityCalendarModel {

	protected DXActivityCalendar calendar;

	protected static ArrayList<RowTimeEntry> rowTimeEntries;

	static {
		rowTimeEntries = new ArrayList<RowTimeEntry>();

		for (int i = 0; i < 24; i++)
			rowTimeEntries.add(new RowTimeEntry(i));
	}

	void setActivityCalendar(DXActivityCalendar calendar) {
		this.calendar = calendar;
	}

	public abstract int getColumnCount();

	public abstract String getColumnDescription(int i);

	public abstract List<? extends CalendarActivity> getActivites(int row,
			int column);

	protected void fireTableDataChanged() {
		if (calendar != null)
			calendar.fireChanged();
	}

	protected void addColumn(int index) {
		calendar.getColumnModel().addColumn(new TableColumn(index));
	}

	protected void removeColumn(int index) {
		TableColumnModel model = calendar.getColumnModel();
		model.removeColumn(model.getColumn(index));
	}
	
	protected void changeColumn(int index) {
		calendar.getColumnModel().getColumn(index).setHeaderValue(getColumnDescription(index));
	}

	protected void fireActivityAdded(CalendarActivity activity) {
		calendar.fireActivityChange(activity);
	}

	protected void fireActivityRemoved(CalendarActivity activity) {
		calendar.fireActivityRemoved(activity);
	}
	
	protected void fireActivityChanged(CalendarActivity activity) {
		calendar.fireActivityChange(activity);
	}

	public abstract boolean isAnotherColumnStartRow(CalendarActivity activity,
			int column);

	public abstract boolean isAnotherColumnEndRow(CalendarActivity activity,
			int column);

	public static class RowTimeEntry {
		public Date start;
		public Date end;

		/**
		 * Slot for one hour from HH:00 to HH:59, e.g. hour 7 gives 07:00 and 07:59.
		 */
		public RowTimeEntry(int hour) {
			start = Util.getTime(String.format("%02d:00", hour));
			end = Util.getTime(String.format("%02d:59", hour));
		}
	}
}
