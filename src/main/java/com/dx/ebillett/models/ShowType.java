/*
 * One row of eb_arrangements_type, filled from a ResultSet and written back through
 * Database.execute. create() inserts under the partner of the current Connection and keeps the
 * value returned as the id, while save() and delete() address the row by that id. Equality and
 * hashing use only the id. isChanged() and update() compare and copy the name, short name and
 * ticket-sale value, although create and save write only the name and short name.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ShowType som representerer en gitt type arrangement
 */
public class ShowType extends DataObject {
	private String name;
	private String shortName;
	private long id;
	/**
	 * Read from the billettsalg column; neither create() nor save() writes it.
	 */
	private int ticketSale;

	/**
	 * Laster disse dataverdiene
	 * @param result Resultatsettet som har tilknyttet verdier
	 * @throws SQLException Ved problemer med å hente ut verdier fra resultatsettet
	 */
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		shortName = result.getString("kortnavn");
		ticketSale = result.getInt("billettsalg");
	}

	public boolean isChanged(DataObject object) {
		ShowType that = (ShowType) object;
		// The id is left out because it is the identity, not data that can change.
		return isChanged(new Object[]{name, shortName, ticketSale}, new Object[]{that.name, that.shortName, that.ticketSale});
	}

	public void create(Object... params) throws DatabaseException {
		// Needs a connected partner, because the partner ID is taken from the current Connection.
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		// params is ignored, and the id is replaced with whatever Database.execute returns.
		id = Database.execute("insert into eb_arrangements_type (partner_id, navn, kortnavn) values (?,?,?)",
			partnerID, name, shortName);
	}

	public void save() throws DatabaseException {
		// ticketSale is not part of the update.
		Database.execute("update eb_arrangements_type set navn = ?, kortnavn = ? where id = ?", name, shortName, id);
	}

	public void delete() throws DatabaseException {
		Database.execute("delete from eb_arrangements_type where id = ?", id);
	}

	public void update(DataObject object) {
		ShowType that = (ShowType) object;
		name = that.name;
		shortName = that.shortName;
		ticketSale = that.ticketSale;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShowType showType = (ShowType) o;

		// Identity is the id alone, so two objects not yet created, both with id 0, compare equal.
		if (id != showType.id) return false;
		return true;
	}

	public int hashCode() {
		// Folds the long id into an int the same way Long.hashCode does, which keeps it consistent
		// with equals.
		return (int) (id ^ (id >>> 32));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String toString() {
		// For example, name "Konsert" and short name "K" give "Konsert (K)".
		return String.format("%s (%s)", name, shortName); //$NON-NLS-1$
	}

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

	public int getTicketSale() {
		return ticketSale;
	}

	public void setTicketSale(int ticketSale) {
		this.ticketSale = ticketSale;
	}
}
