/*
 * Represents a person's ticket for a show, loaded by queries built on SQL_PREFIX, which joins
 * ixshow_tickets to person and ixshow. loadData copies the person details, the show date and the
 * ticket columns. use marks the ticket row as used, with the current time and the user from the
 * connection's access token. Equality and hashing use ticketID, not the ticket row id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class RegistrationTicket extends DataObject {
	private String fornavn;
	private String etternavn;
	private Date birth;
	private String addr1;
	private String addr2;
	private long ticketID;
	private long ixshowTicketID;
	private String postalCode;
	private boolean used;
	private long personID;
	private Date date;

	/**
	 * The query already ends in its where clause, so further filters are appended as
	 * and-conditions. The ticket row id is aliased ixshow_ticket_id so it does not clash with
	 * person.id.
	 */
	public static final String SQL_PREFIX = "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id";

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		fornavn = result.getString("fornavn");
		etternavn = result.getString("etternavn");
		addr1 = result.getString("adresse1");
		addr2 = result.getString("adresse2");
		postalCode = result.getString("postnr");
		ixshowTicketID = result.getLong("ixshow_ticket_id");
		ticketID = result.getLong("ticket_id");
		used = result.getBoolean("used");
		birth = result.getDate("fodselsdato");
		// The unqualified id column is person.id from SQL_PREFIX.
		personID = result.getLong("id");
		date = result.getDate("dato");
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Changes only the in-memory value; nothing here writes it back.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	public Date getBirth() {
		return birth;
	}

	public long getPersonID() {
		return personID;
	}

	public String getName() {
		return String.format("%s %s", fornavn, etternavn);
	}

	public boolean isUsed() {
		return used;
	}

	public String getFornavn() {
		return fornavn;
	}

	public String getEtternavn() {
		return etternavn;
	}

	public String getAddr1() {
		return addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public long getTicketID() {
		return ticketID;
	}

	public String getPostalCode() {
		return postalCode;
	}

	@Override
	public void update(DataObject object) {}

	/**
	 * Targets the row by ixshowTicketID, the ixshow_tickets id, rather than ticketID; the used
	 * flag held in this object is not refreshed.
	 */
	public void use() throws DatabaseException {
		Database.execute("update ixshow_tickets set used = true, used_date_time = now(), used_by = ? where id = ?", Connection.getInstance().getAccessToken().getUserID(), ixshowTicketID);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RegistrationTicket))
			return false;

		RegistrationTicket that = (RegistrationTicket)o;

		if (ticketID != that.ticketID)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int)(ticketID ^ (ticketID >>> 32));
	}
}
