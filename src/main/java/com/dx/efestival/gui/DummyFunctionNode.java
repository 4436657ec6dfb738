/*
 * A tree node and calendar activity that stands for a Function and carries no times. Every date
 * getter returns null, and both the tree name and the description are the function's name.
 * Equality and hash code delegate to the function. A null function makes getTreeName,
 * getActivityDescription, equals and hashCode throw NullPointerException.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.Function;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DummyFunctionNode extends DataObject implements ActivityTreeNode, CalendarActivity {
	private Function function;

	public DummyFunctionNode(Function function) {
		this.function = function;
	}

	@Override
	public String getTreeName() {
		return function.getName();
	}

	@Override
	public String getTreeIconName() {
		return "wrench_orange.png";
	}

	@Override
	public Date getStartDateTime() {
		return null;
	}

	@Override
	public Date getEndDateTime() {
		return null;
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
		return null;
	}

	@Override
	public Date getActivityEnd() {
		return null;
	}

	@Override
	public String getActivityDescription() {
		return function.getName();
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DummyFunctionNode)) return false;
		
		DummyFunctionNode that = (DummyFunctionNode) o;
		
		// Two nodes are equal exactly when their functions are equal, so one node per function can
		// be looked up in a set or map.
		if (!function.equals(that.function)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return function.hashCode();
	}
}
