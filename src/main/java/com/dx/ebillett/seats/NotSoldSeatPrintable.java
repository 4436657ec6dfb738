/*
 * Turns one seat row of a show into printable ticket text with no price, category or customer
 * name. The sql query is run with a show id and a sale status, and loadData fills the fields from
 * each resulting row. getPrintString then lays the ticket out as newline-separated fields, each
 * cut to a fixed width by ensureWidth. Row and section labels are worked out at print time by
 * getRad, getRadShort and getSalDel. The seller name on the ticket is taken from the current
 * connection when the text is built.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotSoldSeatPrintable extends DataObject implements Printable {
	private long seatID;
	private long seatNumber;
	private String tittel;
	private String heading;
	private String sal;
	private Date start;
	private Date ferdig;
	private Date dato;
	private String seksjon;
	private String reklame2;
	private String reklame1;
	private String rad;
	private long salID;
	/**
	 * Set when the object is constructed, not read from the database; it is printed as the sale
	 * time next to the seller name.
	 */
	private Date solgt = new Date();
	private long showID;
	private String groupName;
	/**
	 * Short time of day, used for the start and finish times.
	 */
	private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	/**
	 * Short date with medium time, used only for the sale stamp.
	 */
	private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
	private Date finishedDateTime;
	/**
	 * Takes two parameters, the show id and then the sete_salg status to match. Rows come out
	 * ordered by section description, seat group name and seat number, so a show's tickets are
	 * produced in that order.
	 */
	public static final String sql = "select " +
								"ixshow.frs_id, " +
								"ixshow.tittel, " +
								"ixshow.salversjon_id, " +
								"ixshow.heading, " +
								"ixshow.kl, ixshow.dato, " +
								"ixshow.ferdig_dato, " +
								"ixshow.ferdig_kl, " +
								"Sal.navn as salnavn, " +
								"Seksjon.description as seksjonnavn, " +
								"ixshow_sale.info_bsalg, " +
								"Sete.id, " +
								"Sete.number, " +
								"Seatgroup.name as gruppenavn \n" +
							"from ixshow, " +
								"salversjon, " +
								"Seksjon, " +
								"Sete, " +
								"Seatgroup, " +
								"ixshow_sale, " +
								"sete_salg, " +
								"Sal\n" +
							"where ixshow.frs_id = ?\n" +
							"and ixshow.frs_id = ixshow_sale.ixshow_id\n" +
							"and Sal.id = salversjon.sal_id " +
							"and ixshow.salversjon_id = salversjon.id\n" +
							"and Seksjon.sal_versjon_id = salversjon.id\n" +
							"and Seksjon.id = Sete.seksjon_id\n" +
							"and Sete.group_id = Seatgroup.id\n" +
							"and ixshow.frs_id = sete_salg.show_id\n" +
							"and Sete.id = sete_salg.sete_id\n" +
							"and sete_salg.status = ? " +
							" order by Seksjon.description, Seatgroup.name, Sete.number";
	@Override
	protected void loadData(ResultSet r) throws SQLException {
		this.seatID = r.getLong("id");
		this.seatNumber = r.getLong("number");
		this.tittel = r.getString("tittel");
		this.heading = r.getString("heading");
		this.sal = r.getString("salnavn");
		this.seksjon = r.getString("seksjonnavn");
		// kl and ferdig_kl are read as times of day only; the calendar day of the show comes from
		// the dato column.
		this.start = r.getTime("kl");
		this.ferdig = r.getTime("ferdig_kl");
		// The finish date is read from the ferdig_dato column and the time from the ferdig_kl
		// column.
		this.finishedDateTime = Util.merge(r.getDate("ferdig_dato"), ferdig);
		this.dato = r.getDate("dato");
		// The seat group name serves as the row label that getRad and getRadShort parse.
		this.rad = r.getString("gruppenavn");
		this.reklame1 = r.getString("info_bsalg");
		if (this.reklame1 == null) {
			this.reklame1 = "";
		}
		// The salversjon id is kept so getSalDel can look up that hall version's sections.
		this.salID = r.getLong("salversjon_id");
		this.showID = r.getLong("frs_id");
		// Ad text over 40 characters is split across two 40-character print lines; a null
		// info_bsalg is treated as empty text.
		if (reklame1.length() > 40) {
			splitReklame();
		} else {
			this.reklame2 = "";
		}
	}
	
	@Override
	public void update(DataObject data) {
	}

	/**
	 * Returns the section name only when the hall version has more than one section, so a
	 * single-section hall prints an empty line in that place.
	 */
	private String getSalDel() {
		SalVersjon sal = SectionInternalModel.getInstance().getSalVersjon(salID);
		if (SectionInternalModel.getInstance().getSections(sal).size() > 1) {
			return seksjon;
		} else {
			return "";
		}
	}
	
	/**
	 * Looks backwards from index 39 for the last space within the first 40 characters and breaks
	 * there, dropping that space. Example: 50 characters with the last such space at index 30 give
	 * a 30-character first line and a second line of characters 31 to 49. With no space, or one
	 * only at index 0, the text is cut hard at 40. In both cases the second line holds at most 40
	 * characters, and nothing past index 79 is kept.
	 */
	private void splitReklame() {
		int index = -1;
		for (int i=39;i>=0;i--) {
			if (this.reklame1.charAt(i) == ' ') {
				index = i;
				break;
			}
		}
		if (index > 0) {
			this.reklame2 = reklame1.substring(index + 1, Math.min(reklame1.length(), 80));
			if (reklame2.length() > 40) {
				reklame2 = reklame2.substring(0, 40);
			}
			reklame1 = reklame1.substring(0, index);
		} else {
			this.reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
			reklame1 = reklame1.substring(0, 40);
		}
	}
	
	/**
	 * Example: "Parkett 5" has a numeric last word, so the name is cut to four letters and the
	 * number right-aligned in two places, giving "PARK  5". A label without a numeric last word,
	 * such as "Losje", is padded to seven characters and upper-cased as "LOSJE  ". The number and
	 * an unnumbered label are not cut, so longer ones print in full.
	 */
	private String getRad() {
		if (hasRowNumber(rad)) {
			String name = getRowName(this.rad);
			String rowNumber = getRowNumber(rad);
			return String.format("%-4s %2s", name.substring(0, Math.min(4, name.length())), rowNumber).toUpperCase();
		} else {
			return String.format("%-7s", rad).toUpperCase();
		}
	}

	/**
	 * Everything before the last space; a label with no space, or only a leading one, is returned
	 * whole.
	 */
	private String getRowName(String row) {
		int index = row.lastIndexOf(" ");
		if (index > 0) {
			return row.substring(0, index);
		} else {
			return row;
		}
	}

	/**
	 * Each ensureWidth call cuts its field to the given width without padding and ends it with a
	 * newline, so the printer receives one field per line in this fixed order. Parts built without
	 * ensureWidth, such as getRad and the trailing seat id, are not cut. The seller name is read
	 * from the current connection at the moment the text is built.
	 */
	@Override
	public String getPrintString() {
		return "\n" + 
			  "FR\"B1\"\n" +
			  "?\n" +
			  ensureWidth(heading.toUpperCase(), 23) +
			  ensureWidth("", 7) +
			  ensureWidth(sal.toUpperCase(), 12) + // sal
			  ensureWidth(tittel.toUpperCase(), 30) + // showname
			  ensureWidth("KL." + tidFormat.format(start), 8) +
			  ensureWidth(TextUtil.format(seatID, '0', 8), 8) +
			  ensureWidth(getSalDel().toUpperCase(), 15) +
			  ensureWidth("FERDIG CA." + tidFormat.format(ferdig), 20) +
			  ensureWidth(formatDateLong(dato), 20) +
			  getRad() +
			  "\nSETE \n" +
			  ensureWidth(reklame1, 40) + // reklame
			  ensureWidth(reklame2, 40) + // reklame
			  ensureWidth("", 7) +
			  ensureWidth(Connection.getInstance().getAccessToken().getUsername() + " " + formatDateMedium(solgt), 23) + 
			  "7\n" +
			  ensureWidth("", 4) +
			  "\n" +
			  ensureWidth(formatDateLong(dato), 14) +
			  tidFormat.format(start) + "\n" +
			  getRadShort() + "\n" +
			  ensureWidth("", 4) +
			  ensureWidth(formatDateShort(dato), 5) + " \n" +
			  ensureWidth("0", 7) +
			  TextUtil.format(seatNumber, ' ', 2) + "\n" +
			  seatID
			;
		
	}

	@Override
	public String getShow() {
		return tittel;
	}

	@Override
	public long getSeatID() {
		return seatID;
	}

	/**
	 * Returns the seat id, so ticket id and seat id are the same number for these tickets.
	 */
	@Override
	public long getBillettID() {
		return seatID;
	}

	@Override
	public boolean hasRegistration() {
		return false;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getHeading() {
		return heading;
	}

	@Override
	public String getSal() {
		return sal;
	}

	/**
	 * True for any seat id of zero or more; loadData sets it from Sete.id.
	 */
	@Override
	public boolean isSeatTicket() {
		return seatID >= 0;
	}

	@Override
	public Date getDato() {
		return dato;
	}

	@Override
	public Date getStart() {
		return start;
	}

	@Override
	public Date getFinishedDateTime() {
		return finishedDateTime;
	}

	@Override
	public String getKategori() {
		return "";
	}

	@Override
	public float getPrice() {
		return 0.0f;
	}

	@Override
	public Date getSolgt() {
		return solgt;
	}

	/**
	 * Read from the current connection on each call rather than stored with the seat; getSoldBy
	 * works the same way.
	 */
	@Override
	public long getPartnerID() {
		return Connection.getInstance().getPartner().getPartnerID();
	}

	@Override
	public long getShowID() {
		return showID;
	}

	@Override
	public String getRow() {
		return rad;
	}

	@Override
	public String getSeat() {
		return String.valueOf(seatNumber);
	}

	@Override
	public String getSoldBy() {
		return Connection.getInstance().getAccessToken().getUsername();
	}

	@Override
	public String getReklame1() {
		return reklame1;
	}

	@Override
	public String getReklame2() {
		return reklame2;
	}

	@Override
	public boolean isChanged(DataObject data) {
		return false;
	}
	
	/**
	 * Everything after the last space; without a space past index 0 the whole label is returned.
	 */
	private String getRowNumber(String row) {
		int index = row.lastIndexOf(" ");
		if (index > 0) {
			return row.substring(index + 1);
		} else {
			return row;
		}
	}

	/**
	 * True when the label has a space and the text after the last one parses as an int, e.g. "Rad
	 * 12", but not "Rad A" or "Rad".
	 */
	private boolean hasRowNumber(String row) {
		int index = row.lastIndexOf(" ");
		if (index >= 0) {
			try {
				Integer.parseInt(row.substring(index + 1));
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Example: "parkett 12" gives "P-12". A label without a numeric last word is cut to its first
	 * three characters and, unlike the other branch, is not upper-cased.
	 */
	private String getRadShort() {
		if (hasRowNumber(rad)) {
			String name = rad;
			name = name.charAt(0) + "-" + getRowNumber(name);
			return name.toUpperCase();
		} else {
			String name = rad;
			int chars = Math.min(3, name.length());
			return name.substring(0, chars);
		}
	}

	/**
	 * Cuts s to length characters and appends a newline in both branches; shorter text is not
	 * padded, so the widths are maximums only.
	 */
	private String ensureWidth(String s, int length) {
		if (s.length() > length) {
			return (s.substring(0, length) + "\n");
		} else {
			return s + "\n";
		}
	}

	/**
	 * Day and month only, with one added because Calendar months start at zero; the third of
	 * October gives "3/10".
	 */
	private String formatDateShort(Date dato) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		return cal.get(GregorianCalendar.DAY_OF_MONTH) + "/" + (cal.get(GregorianCalendar.MONTH) + 1);
	}

	private String formatDateMedium(Date dato) {
		return tidDatoFormat.format(dato);
	}
	
	/**
	 * Builds the upper-case Norwegian weekday, the day of month, a three-letter Norwegian month
	 * and the year, separated by spaces; e.g. a Friday the third of October prints as "FREDAG 3
	 * OKT" followed by the year.
	 */
	private String formatDateLong(Date d) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		StringBuffer buf = new StringBuffer();
		
		switch (cal.get(GregorianCalendar.DAY_OF_WEEK)) {
			case GregorianCalendar.SATURDAY: buf.append("LØRDAG"); break;
			case GregorianCalendar.SUNDAY: buf.append("SØNDAG"); break;
			case GregorianCalendar.MONDAY: buf.append("MANDAG"); break;
			case GregorianCalendar.TUESDAY: buf.append("TIRSDAG"); break;
			case GregorianCalendar.WEDNESDAY: buf.append("ONSDAG"); break;
			case GregorianCalendar.THURSDAY: buf.append("TORSDAG"); break;
			case GregorianCalendar.FRIDAY: buf.append("FREDAG"); break;
		}

		buf.append(" ").append(cal.get(GregorianCalendar.DAY_OF_MONTH)).append(" ");

		switch (cal.get(GregorianCalendar.MONTH)) {
			case GregorianCalendar.JANUARY: buf.append("JAN"); break;
			case GregorianCalendar.FEBRUARY: buf.append("FEB"); break;
			case GregorianCalendar.MARCH: buf.append("MAR"); break;
			case GregorianCalendar.APRIL: buf.append("APR"); break;
			case GregorianCalendar.MAY: buf.append("MAI"); break;
			case GregorianCalendar.JUNE: buf.append("JUN"); break;
			case GregorianCalendar.JULY: buf.append("JUL"); break;
			case GregorianCalendar.AUGUST: buf.append("AUG"); break;
			case GregorianCalendar.SEPTEMBER: buf.append("SEP"); break;
			case GregorianCalendar.OCTOBER: buf.append("OKT"); break;
			case GregorianCalendar.NOVEMBER: buf.append("NOV"); break;
			case GregorianCalendar.DECEMBER: buf.append("DES"); break;
		}

		buf.append(" ").append(cal.get(GregorianCalendar.YEAR));
		return buf.toString();
	}

	/**
	 * Returns false for every argument, including the object itself, so lookups that go through
	 * equals, such as List.indexOf, do not find an instance.
	 */
	@Override
	public boolean equals(Object obj) {
		return false;
	}

}
