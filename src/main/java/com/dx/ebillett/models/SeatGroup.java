/*
 * Stores a named seat group with a priority and a move priority, loaded from and saved to
 * Seatgroup. Equality, hashing and natural ordering all use the id alone. Copies start with id 0
 * and take their id from create.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SeatGroup extends DataObject implements Comparable<SeatGroup> {
	private long id;
	
	private int priority, movePriority;
	private String name;
	
	public SeatGroup(long id, String name, int priority, int movePriority) {
		this.id = id;
		this.priority = priority;
		this.movePriority = movePriority;
		this.name = name;
	}
	
	public SeatGroup() {
		
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		priority = result.getInt("priority");
		movePriority = result.getInt("move_priority");
		name = result.getString("name");
	}
	
	@Override
	public boolean isChanged(DataObject object) {
		SeatGroup group = (SeatGroup) object;
		// Move priority is neither compared here nor copied by update, so a group that differs
		// only in move priority does not count as changed.
		return isChanged(new Object[] {this.priority, this.name}, new Object[] {group.priority, group.name});
	}
	
	@Override
	public void update(DataObject object) {
		SeatGroup group = (SeatGroup) object;
		priority = group.priority;
		name = group.name;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		SeatGroup group = (SeatGroup) o;
		
		if (id != group.id)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}

	@Override
	public void create(Object ... arguments) throws DatabaseException {
		// A named group inserts its own fields. With no name and no arguments, a row of column
		// defaults is inserted; otherwise the arguments are bound as name, then priority.
		if (name != null) {
			id = Database.execute("insert into Seatgroup (name, priority, move_priority) values (?, ?, ?)", name, priority, movePriority);
		} else if (arguments.length == 0) {
			id = Database.execute("insert into Seatgroup () values ()");
		} else {
			id = Database.execute("insert into Seatgroup (name, priority) values (?, ?)", arguments);
		}
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from Seatgroup where id = ?", id);
	}

	@Override
	public void save() throws DatabaseException {
		// Unlike update, save also writes movePriority.
		Database.execute("update Seatgroup set priority = ?, name = ?, move_priority = ? where id = ?", priority, name, movePriority, id);
	}
	
	public int getMovePriority() {
		return movePriority;
	}
	
	public void setMovePriority(int movePriority) {
		this.movePriority = movePriority;
	}
	
	public long getId() {
		return id;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public String getName() {
		return name;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setName(String description) {
		this.name = description;
	}
	
	@Override
	public int compareTo(SeatGroup o) {
		// Explicit comparisons avoid the overflow that subtracting two longs and casting to int
		// could cause; for example, ids 1 and 5 give -1.
		return this.id < o.id ? -1 : this.id == o.id ? 0 : 1;
	}

	public SeatGroup copy() {
		// The no-arg constructor leaves id at 0 until create runs.
		SeatGroup group = new SeatGroup();
		group.priority = priority;
		group.movePriority = movePriority;
		group.name = this.name;
		return group;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
