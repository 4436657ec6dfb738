package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.seats.SeatStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Vet om at jeg har to representasjoner av seter, men det er vel forøvrig
 * viktig å representere status på dem, og sete salg representerer status.
 */
public class SoldSeat extends DataObject {
	private long id;
	private long seatID;
	private long showID;
	private int status;

	/**
	 * Laster disse dataverdiene
	 * @param result Resultatsettet som har tilknyttet verdier
	 * @throws SQLException Ved problemer med å hente ut verdier fra resultatsettet
	 */
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		seatID = result.getLong("sete_id");
		showID = result.getLong("show_id");
		status = result.getInt("status");
	}

	public boolean isChanged(DataObject object) {
		SoldSeat that = (SoldSeat) object;
		// Only status counts as a change, and only status is copied in update().
		return this.status != that.status;
	}

	public void update(DataObject object) {
		this.status = ((SoldSeat)object).status;
	}

	public boolean equals(Object obj) {
		// Compares by seat ID against either a Seat or a SoldSeat; any other argument type throws
		// ClassCastException.
		if (obj instanceof Seat) {
			return seatID == ((Seat)obj).getId();
		} else {
			return seatID == ((SoldSeat)obj).seatID;
		}
	}

	public void create(Object... objects) throws DatabaseException {
		// Parameters must be given in the order seat ID, show ID, status; the id field is set from
		// the insert result.
		id = Database.execute("insert into sete_salg (sete_id, show_id, status, time) values (?, ?, ?, now())", objects); //$NON-NLS-1$
	}

	public void save() throws DatabaseException {
		Database.execute("update sete_salg set status = ?, time = now() where id = ?", status, id); //$NON-NLS-1$
	}

	public void delete() throws DatabaseException {
		Database.execute("delete from sete_salg where id = ?", id); //$NON-NLS-1$
	}

	public long getId() {
		return id;
	}

	public long getSeatID() {
		return seatID;
	}

	public long getShowID() {
		return showID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public SeatStatus getMappedStatus() {
		return mapStatus(status);
	}

  /**
   * Codes not listed, including 3, all map to SOLD.
   */
  public static SeatStatus mapStatus(int status) {
    switch (status) {
			case 0: return SeatStatus.AVAILABLE;
			case 1: return SeatStatus.RESERVED;
			case 2: return SeatStatus.LOCKED;
			case 666: return SeatStatus.REMOVED;
			default:
				return SeatStatus.SOLD;
		}
  }

	public static int mapStatus(SeatStatus status) {
		switch (status) {
			case AVAILABLE: return 0;
			case RESERVED: return 1;
			case LOCKED: return 2;
			case REMOVED: return 666;
			// SOLD maps to 3, which mapStatus(int) reads back as SOLD.
			default: return 3;
		}
	}
}
