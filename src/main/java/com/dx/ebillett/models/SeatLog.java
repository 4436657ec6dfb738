/*
 * Records a seat status change for a show: the seat, the status code, the time and the user name.
 * Loaded entries are read-only, since isChanged is always false and update does nothing. create
 * inserts a new row, and equality uses the log id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class SeatLog extends DataObject {
	private long ID, showID, seatID;
	
	private int status;
	private Date time;
	private String username;
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		ID = result.getLong("id");
		showID = result.getLong("show_id");
		seatID = result.getLong("sete_id");
		status = result.getInt("status");
		time = result.getTimestamp("tidspunkt");
		username = result.getString("username");
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getUsernameDescription() {
		// A null user name yields the fixed text "på web"; any other name is prefixed with "av ".
		return (username == null) ? "på web" : "av " + username;
	}
	
	public long getShowID() {
		return showID;
	}
	
	public long getSeatID() {
		return seatID;
	}
	
	public int getStatus() {
		return status;
	}

	public Date getTime() {
		return time;
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
	}

	@Override
	public void create(Object ... args) throws DatabaseException {
		// Expects show id, seat id, a SeatStatus turned into its stored code by
		// SoldSeat.mapStatus, and a user name. The tidspunkt column is not bound here.
		this.ID = Database.execute("insert into sete_log (show_id, sete_id, status, username) values (?, ?, ?, ?)", args[0], args[1], SoldSeat.mapStatus((SeatStatus) args[2]), args[3]);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		SeatLog that = (SeatLog) o;
		
		if (ID != that.ID)
			return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return (int) (this.ID ^ (this.ID >>> 32));
	}
}
