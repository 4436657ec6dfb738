/*
 * Persists one registration row in paamelding and reads it back from query results. create inserts
 * the row with today's date and time, the current connection's partner and the given count, amount
 * and show. It then derives a reference number from the new id and writes it back in a second
 * update. loadData fills the same fields from an existing row, and equality and hashing use only
 * the id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Random;

public class Registration extends DataObject {
	private long id;
	private long referenceNumber;
	private Date date;
	private Date time;
	private int antall;
	private float amount;
	private long partnerID;
	private long showID;

	public long getId() {
		return id;
	}

	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		referenceNumber = result.getLong("referanse_nr");
		date = result.getDate("dato");
		time = result.getTimestamp("tid");
		antall = result.getInt("antall");
		amount = result.getFloat("amount");
		partnerID = result.getLong("partner_id");
		showID = result.getLong("frs_id");
	}

	/**
	 * Expects args in the order Integer count, Float amount, Long show id; other types fail the
	 * casts.
	 */
	public void create(Object... args) throws DatabaseException { 
		antall = (Integer)args[0];
		amount = (Float)args[1];
		showID = (Long)args[2];

		id = Database.execute("insert into paamelding (dato, tid, antall, amount, partner_id, frs_id) values (date(now()), time(now()), ?, ?, ?, ?)", antall, amount, Connection.getInstance().getPartner().getPartnerID(), showID);

		// Reference number is the id followed by one random digit
		Random random = new Random();
		// For example, id 42 with random digit 7 gives 427; the insert has to come first because
		// the id it returns is part of the number.
		referenceNumber = Integer.parseInt(String.format("%d%d", id, random.nextInt(10)));

		Database.execute("update paamelding set referanse_nr = ? where id = ?", referenceNumber, id);
	}

	public boolean isChanged(DataObject object) {
		return false;
	}

	public void update(DataObject object) {}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Registration))
			return false;

		Registration that = (Registration)o;

		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int)(id ^ (id >>> 32));
	}

	public long getReferenceNumber() {
		return referenceNumber;
	}
}
