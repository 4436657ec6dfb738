/*
 * Models a seat in a hall section: its position, rotation, number, group and optional description,
 * plus a booking status held only in memory. Rows are loaded from Sete, inserted either from six
 * values supplied by the caller or from the fields, and written back by save. The default id,
 * group id and number are -1. Because equals and hashCode use the id alone, unsaved seats built by
 * the constructors that take no id all share id -1 and compare equal.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Seat extends DataObject {
	private long id = -1, sectionID;
	private long groupID = -1;
	
	private int x, y, number = -1;
	private double rotation;
	
	/**
	 * Status is never read from or written to the database here.
	 */
	private SeatStatus status = SeatStatus.AVAILABLE;
	private String description;

	public Seat() {

	}

	public Seat(int x, int y, double rotation, Section section) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.sectionID = section.getId();
	}

	public Seat(int x, int y, double rotation) {
		this.x = x;
		this.y = y;
		this.rotation = rotation;
	}
	
	public Seat(long id, int x, int y, double rotation) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
	}

	public void adjust(int xChange, int yChange) {
		this.x += xChange;
		this.y += yChange;
	}
	
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public SeatStatus getStatus() {
		return status;
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		x = result.getInt("x");
		y = result.getInt("y");
		rotation = result.getInt("rotation");
		groupID = result.getLong("group_id");
		sectionID = result.getLong("seksjon_id");
		number = result.getInt("number");
		description = result.getString("description");
	}

	@Override
	public void create(Object ... arguments) throws DatabaseException {
		// A six-element array is bound as given and must follow the order x, y, rotation,
		// seksjon_id, group_id, number.
		if (arguments.length == 6) {
			id = Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (?, ?, ?, ?, ?, ?)", arguments);
		} else {
			// This path lists number before group_id, so the bound values follow that order.
			this.id = Database.execute("insert into Sete (x, y, rotation, seksjon_id, number, group_id) values (?, ?, ?, ?, ?, ?)", x, y, rotation, sectionID, number, groupID);
		}
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update Sete set x = ?, y = ?, rotation = ? , number = ?, group_id = ?, description = ? where id = ?", x, y, rotation, number, groupID, description, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from Sete where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		Seat seat = (Seat) object;
		// Rotation and number are not compared, which matches what update copies.
		return isChanged(new Object[] {this.groupID, this.x, this.y, this.description},
				new Object[] {seat.groupID, seat.x, seat.y, seat.description});
	}

	@Override
	public void update(DataObject object) {
		Seat seat = (Seat) object;
		groupID = seat.groupID;
		x = seat.x;
		y = seat.y;
		description = seat.description;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Seat seat = (Seat) o;

		if (id != seat.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}

	public boolean hasRotation() {
		return (rotation != 0.0);
	}

	public double getRotation() {
		return rotation;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public long getId() {
		return id;
	}

	public long getSectionID() {
		return sectionID;
	}
	
	public long getGroupID() {
		return groupID;
	}

	public String getSeatDescription() {
		// A blank or missing description falls back to "Sete"; for example, description "  " with
		// number 12 gives "Sete 12".
		return ((description != null) && (description.trim().length() != 0) ? description : "Sete") + " " + number;
	}
	
	public String getDescription() {
		// Unlike getSeatDescription, an empty or blank string is returned as it is.
		return (description != null) ? description : "Sete";
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}
	
	public void setStatus(SeatStatus status) {
		this.status = status;
	}

	/**
	 * The copy keeps id -1, so create inserts it as a new row. Description and status are not
	 * copied, and groupID stays -1 when group is null.
	 */
	public Seat copy(Section section, SeatGroup group) {
		Seat seat = new Seat();
		seat.x = this.x;
		seat.y = this.y;
		seat.rotation = this.rotation;
		seat.sectionID = section.getId();
		if (group != null) {
			seat.groupID = group.getId();
		}
		seat.number = this.number;
		return seat;
	}
}
