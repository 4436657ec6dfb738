/*
 * Builds the printer text for one registration ticket: the uppercased name with a suffix from
 * getAge, the year of the ticket date, and the ticket ID padded to 13 characters. getAge first
 * counts this person's earlier registered activities for the current partner. For partner 1066 it
 * returns a milestone marker when the new count reaches a multiple of 14 or 7. Otherwise it marks
 * persons under ten on the show date. Every other Printable member returns a fixed null, zero or
 * false.
 */
package com.dx.topptur;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Klippekort implements Printable {

	private RegistrationTicket ticket;
	/**
	 * Both fields are static, so all instances share them; getAge resets cal with setTime before
	 * each use.
	 */
	private static GregorianCalendar cal = new GregorianCalendar();
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy");

	public Klippekort(RegistrationTicket ticket) {
		this.ticket = ticket;
	}

	@Override
	public String getPrintString() {
		// The fields are joined with newlines in this order: the name with the getAge suffix, the
		// four-digit year of the ticket date, and the ticket ID left-padded with '0' to 13
		// characters by TextUtil.format.
		return String.format("\nFR\"T1\"\n?\n%s%s\n%s\n%s", ticket.getName().toUpperCase(), getAge(), dateFormat.format(ticket.getDate()), TextUtil.format(ticket.getTicketID(), '0', 13));
	}

	@Override
	public String getShow() {
		return null;
	}

	@Override
	public long getSeatID() {
		return 0;
	}

	@Override
	public long getBillettID() {
		return 0;
	}

	@Override
	public boolean hasRegistration() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getHeading() {
		return null;
	}

	@Override
	public String getSal() {
		return null;
	}

	@Override
	public boolean isSeatTicket() {
		return false;
	}

	@Override
	public Date getDato() {
		return null;
	}

	@Override
	public Date getStart() {
		return null;
	}

	@Override
	public Date getFinishedDateTime() {
		return null;
	}

	@Override
	public String getKategori() {
		return null;
	}

	@Override
	public float getPrice() {
		return 0;
	}

	@Override
	public Date getSolgt() {
		return null;
	}

	@Override
	public long getPartnerID() {
		return 0;
	}

	@Override
	public long getShowID() {
		return 0;
	}

	@Override
	public String getRow() {
		return null;
	}

	@Override
	public String getSeat() {
		return null;
	}

	@Override
	public String getSoldBy() {
		return null;
	}

	@Override
	public String getReklame1() {
		return null;
	}

	@Override
	public String getReklame2() {
		return null;
	}

	public String getAge() {
		try {
			int count =  Database.count("select count(*) from ixshow, aktivitet_person, aktivitet where " +
					"ixshow.p_id = ? and " +
					"ixshow.registrering is true and " +
					"ixshow.frs_id = aktivitet.frs_id and " +
					"aktivitet.id = aktivitet_person.aktivitet_id and " +
					"aktivitet_person.person_id = ?", Connection.getInstance().getPartner().getPartnerID(), ticket.getPersonID());
			// The query counts only earlier registered activities, so adding one gives the number
			// this ticket reaches; e.g. 13 earlier gives 14.
			count++;

			if (Connection.getInstance().getPartner().getPartnerID() == 1066 && count > 0) {
				// 14 is tested before 7 because every multiple of 14 is also a multiple of 7; e.g.
				// 21 gives " (PLAKETT)" and 28 gives " (PLAKETT 14)".
				if (count % 14 == 0) {
					return " (PLAKETT 14)";
				}

				if (count % 7 == 0) {
					return " (PLAKETT)";
				}
			}
		} catch (DatabaseException e) {
			// Intentionally left empty
		}

		// Reached when no marker applies or the count query failed; age is measured at the current
		// show's date, not the ticket date.
		int age = Util.getAge(ticket.getBirth(), TopTourShowManager.getInstance().getShow().getDato());
		if (age < 10) {
			return " (BAD)";
		}

		// Adding ten years to the birth date and comparing the dates after Util.ensureDate also
		// marks a show held exactly on the tenth birthday.
		cal.setTime(ticket.getBirth());
		cal.add(Calendar.YEAR, 10);
		if (Util.ensureDate(cal.getTime()).equals(Util.ensureDate(TopTourShowManager.getInstance().getShow().getDato()))) {
			return " (BAD)";
		}

		return "";
	}
}
