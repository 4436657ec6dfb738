/*
 * A tree node and calendar activity covering one whole day, from 00:00:00 to 23:59:59 of the given
 * date. Both the tree name and the activity description show the day as a weekday, a day number
 * and a month name. The node has no parent, loads nothing from a ResultSet and never reports
 * changes. Equality and hash code depend on the start time only.
 */
package com.dx.efestival.gui;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DayTreeNode extends DataObject implements ActivityTreeNode, CalendarActivity {
	
	private Date start;
	private Date end;
	/**
	 * Formats like "EEEE dd. MMMM" with the weekday and month names of the default locale at the
	 * time the node is created.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("EEEE dd. MMMM");
	
	public DayTreeNode(Date date) {
		// Both bounds come from the same date through Util.merge with fixed times of day, so two
		// nodes for the same date get equal start values.
		start = Util.merge(date, TextUtil.parseTime("00:00:00"));
		end = Util.merge(date, TextUtil.parseTime("23:59:59"));
	}

	@Override
	public String getTreeName() {
		return dateFormat.format(start);
	}

	@Override
	public String getTreeIconName() {
		return "calendar.png";
	}

	@Override
	public void setParent(ActivityTreeNode parent) {
	}

	@Override
	public ActivityTreeNode getParent() {
		return null;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
	}

	@Override
	public Date getActivityStart() {
		return start;
	}

	@Override
	public Date getActivityEnd() {
		return end;
	}

	@Override
	public String getActivityDescription() {
		return dateFormat.format(start);
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public Date getStartDateTime() {
		return start;
	}
	
	@Override
	public Date getEndDateTime() {
		return end;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DayTreeNode)) return false;
		
		DayTreeNode that = (DayTreeNode) o;
		
		// Only start is compared; end is built from the same date, so equal starts mean the same
		// day.
		if (start != null ? !start.equals(that.start) : that.start != null) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return start != null ? start.hashCode() : 0;
	}
}
