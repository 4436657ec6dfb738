/*
 * A Printable ticket for a show with no seat, price, category or buyer. The show's data is copied
 * in the constructor, and getPrintString renders it as newline-separated fixed-width fields for
 * the ticket printer. The seat, price, row and similar interface getters return constants.
 * getPartnerID and getSoldBy read the connection each time they are called. The show's billettInfo
 * text is split into two lines of at most 40 characters each.
 */
package com.dx.ebillett.seats;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.printer.Printable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotSoldPrintable implements Printable
{
	private DateFormat tidFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * This short-date, medium-time format serves both the "Solgt" timestamp and formatDateMedium.
	 */
	private DateFormat tidDatoFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	private String tittel;
	/**
	 * The sale time is when this object was built, not when it is printed.
	 */
	private Date solgt = new Date();
	private String reklame2;
	private String reklame1;
	private long showID;
	private String heading;
	private String sal;
	private Date start;
	private Date ferdig;
	private Date dato;
	private Date finishedDateTime;
	
	public NotSoldPrintable(Show s)
	{
		this.tittel = s.getTittel();
		this.heading = s.getHeading();
		this.sal = s.getSal();
		this.start = s.getTidspunkt();
		this.ferdig = s.getSlutt();
		this.finishedDateTime = Util.merge(s.getFinishedDate(), s.getSlutt());
		this.dato = s.getDato();
		reklame1 = s.getBillettInfo();
		if (reklame1 != null)
		{
			if (reklame1.length() > 40)
				splitReklame();
			else
				reklame2 = "";
		}
		else
			reklame2 = reklame1 = "";
		showID = s.getShowID();
	}
	
	private void splitReklame()
	{
		// The caller guarantees a length over 40, so charAt(39) is valid. The loop looks for the
		// last space among the first 40 characters. A space only at index 0 counts as no space,
		// since idx must be above 0.
		int idx = -1;
		for (int i=39; i>=0; --i)
		{
			if (reklame1.charAt(i) == ' ')
			{
				idx = i;
				break;
			}
		}
		if (idx > 0)
		{
			reklame2 = reklame1.substring(idx + 1, Math.min(reklame1.length(), 80));
			if (reklame2.length() > 40)
				reklame2 = reklame2.substring(0, 40);
			reklame1 = reklame1.substring(0, idx);
		}
		else
		{
			reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
			reklame1 = reklame1.substring(0, 40);
		}
	}
	
	public String getPrintString()
	{
		// newline-separated fields for the ticket printer
		StringBuilder b = new StringBuilder();
		// Each ensureWidth call emits one line, so the order of these appends fixes the field
		// order.
		b.append("\nFR\"B2\"\n");
		b.append("?\n");
		// The heading, hall and title are upper-cased and cut to their widths; for example, a
		// 35-character title is printed as its first 30 characters.
		b.append(ensureWidth(heading.toUpperCase(), 23));
		b.append(ensureWidth("", 20));
		b.append(ensureWidth(sal.toUpperCase(), 30));
		b.append(ensureWidth(tittel.toUpperCase(), 30));
		b.append(ensureWidth("KL." + tidFormat.format(start), 8));
		b.append(ensureWidth("00000000", 8));
		b.append(ensureWidth(sal, 15)); // sal
		// Weekday, day, month abbreviation and year, cut to 20 characters.
		b.append("\n" + ensureWidth(formatDateLong(dato), 20));
		b.append("00\n00\n");
		b.append(ensureWidth(reklame1, 40)); // reklame 1
		b.append(ensureWidth(reklame2, 40)); // reklame 2
		b.append(ensureWidth("", 8));
		// The whole line is cut to 30 characters, so a long formatted timestamp can cut off the
		// text after it.
		b.append(ensureWidth("Solgt " + formatDateTime(solgt) + " OPERID LOKID", 30));
		b.append("Y\n");
		b.append(ensureWidth("", 4));
		b.append(ensureWidth("", 15));
		b.append(ensureWidth(formatDateMedium(dato), 14));
		b.append(ensureWidth(tidFormat.format(start), 5));
		b.append("00\n");
		b.append(ensureWidth("", 5));
		// No width limit and no newline here; the "\n \n" that follows ends this line.
		b.append(formatDateShort(dato));
		b.append("\n \n");
		b.append("INGEN MVA/AVG.FRITT\n");
		return b.toString();
	}

	private String formatDateTime(Date date)
	{
		return tidDatoFormat.format(date);
	}

	public String getShow()
	{
		return tittel;
	}

	@Override
	public long getSeatID()
	{
		// -1 because this ticket has no seat.
		return -1;
	}

	@Override
	public long getBillettID()
	{
		return 0;
	}

	@Override
	public boolean hasRegistration()
	{
		return false;
	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public String getHeading()
	{
		return heading;
	}

	@Override
	public String getSal()
	{
		return sal;
	}

	@Override
	public boolean isSeatTicket()
	{
		return false;
	}

	@Override
	public Date getDato()
	{
		return dato;
	}

	@Override
	public Date getStart()
	{
		return start;
	}

	@Override
	public Date getFinishedDateTime()
	{
		return finishedDateTime;
	}
	
	@Override
	public String getKategori()
	{
		return "";
	}

	@Override
	public float getPrice()
	{
		return 0;
	}

	@Override
	public Date getSolgt()
	{
		return solgt;
	}

	@Override
	public long getPartnerID()
	{
		// Read from the connection at each call rather than stored at construction.
		return Connection.getInstance().getPartner().getPartnerID();
	}
	
	@Override
	public long getShowID()
	{
		return showID;
	}
	
	@Override
	public String getRow()
	{
		return "";
	}
	@Override
	public String getSeat()
	{
		return "";
	}
	
	@Override
	public String getSoldBy()
	{
		return Connection.getInstance().getAccessToken().getUsername();
	}
	
	@Override
	public String getReklame1()
	{
		return reklame1;
	}
	
	@Override
	public String getReklame2()
	{
		return reklame2;
	}
	
	/**
	 * A newline is always appended, and longer strings are cut while shorter ones are not padded.
	 * For example, ("ABCDEF", 4) gives "ABCD\n" and ("AB", 4) gives "AB\n".
	 */
	private String ensureWidth(String s, int width)
	{
		if (s.length() > width)
			return s.substring(0, width) + "\n";
		return s + "\n";
	}

	private String formatDateShort(Date dato)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dato);
		// MONTH is zero-based, hence the +1; day 5 of the third month gives "5/3".
		return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1);
	}
	
	private String formatDateMedium(Date dato)
	{
		return tidDatoFormat.format(dato);
	}

	/**
	 * Upper-case Norwegian weekday names and month abbreviations, built from a calendar in the
	 * default time zone.
	 */
	private String formatDateLong(Date d)
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		StringBuffer buf = new StringBuffer();
		switch (cal.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				buf.append("SØNDAG");
				break;
			case Calendar.MONDAY:
				buf.append("MANDAG");
				break;
			case Calendar.TUESDAY:
				buf.append("TIRSDAG");
				break;
			case Calendar.WEDNESDAY:
				buf.append("ONSDAG");
				break;
			case Calendar.THURSDAY:
				buf.append("TORSDAG");
				break;
			case Calendar.FRIDAY:
				buf.append("FREDAG");
				break;
			case Calendar.SATURDAY:
				buf.append("LØRDAG");
				break;
		}
		buf.append(" ").append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
		switch (cal.get(Calendar.MONTH))
		{
			case Calendar.JANUARY:
				buf.append("JAN");
				break;
			case Calendar.FEBRUARY:
				buf.append("FEB");
				break;
			case Calendar.MARCH:
				buf.append("MAR");
				break;
			case Calendar.APRIL:
				buf.append("APR");
				break;
			case Calendar.MAY:
				buf.append("MAI");
				break;
			case Calendar.JUNE:
				buf.append("JUN");
				break;
			case Calendar.JULY:
				buf.append("JUL");
				break;
			case Calendar.AUGUST:
				buf.append("AUG");
				break;
			case Calendar.SEPTEMBER:
				buf.append("SEP");
				break;
			case Calendar.OCTOBER:
				buf.append("OKT");
				break;
			case Calendar.NOVEMBER:
				buf.append("NOV");
				break;
			case Calendar.DECEMBER:
				buf.append("DES");
				break;
		}
		buf.append(" ").append(cal.get(Calendar.YEAR));
		return buf.toString();
	}

	/**
	 * Always false, so no changed object is reported to affect this ticket; update below does
	 * nothing.
	 */
	public boolean isChanged(DataObject changedObject)
	{
		return false;
	}

	public void update(DataObject changedObject)
	{
	}
	@Override
	public boolean equals(Object obj)
	{
		return false;
	}
}
