package com.dx.ebillett.models;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * One sold ticket, a row of ixshow_tickets read together with its show, category, partner, seat
 * and ebreceipt; printable on the ticket printer.
 */
public class TicketVar extends DataObject implements Printable {
	private long id;
	private long ticketID;
	private long showID;
	private long priceID;
	private long partnerID;
	private long userID;
	/**
	 * -1 means no seat; create writes NULL for negative values, and isSeatTicket needs a value
	 * above 0.
	 */
	private long seatID = -1;
	private long refID;
	private long transactionID;
	private long ebreceiptID;
	private long reservationDetailID;
	private long purchaseItemID;
	private Long personID;
	private Long supplierID;
	private Long kundeID;
	private long cashRegisterNumber;
	private long locationPos;
	/**
	 * A new sale is one ticket; return rows carry a negative count.
	 */
	private int antall = 1;
	private int timesPrinted;
	private boolean used;
	private Long usedBy;
	private Date usedDateTime;
	private String status;
	private String payWay;
	private String creditCardNumber;
	private Date solgt;
	private Date expiration;
	private float price;
	private String kategori;
	private String mvaTekst;
	private int mvaBelop;
	private int mvaSats;

	private String partnerNavn;
	private String tittel;
	private String heading;
	private String sal;
	private Date dato;
	private Date start;
	private Date ferdig;
	private Date finishedDateTime;
	private String reklame1 = "";
	private String reklame2 = "";
	private Date edato;

	private String name;
	private String phone;
	private String email;

	private String row;
	private String seat;
	private String seatDescription;
	private String saldel;

	/**
	 * Query prefix for a ticket with its show, category and seat, as the other TicketVar loads.
	 */
	public static final String SQL = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id";

	/**
	 * 24-hour time, e.g. 19:30.
	 */
	private static DateFormat tidFormat = new SimpleDateFormat("HH:mm");
	private static DateFormat solgtFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

	/**
	 * Test ticket (SetupDialog's test print): dated now, no show, price 0.
	 */
	public TicketVar() {
		state = 1;
		tittel = "TEST BILLETT";
		heading = "TEST";
		sal = "";
		kategori = "";
		// All five dates share one Date object holding the current time.
		dato = start = ferdig = finishedDateTime = solgt = new Date();
		reklame1 = "Dette er en";
		reklame2 = "testbillett";
	}

	public TicketVar(Show show, Category category, long userID) {
		this(show, category, userID, null);
	}

	/**
	 * A new ticket of the category for the show, sold now by userID; seat is null for unnumbered
	 * tickets. Nothing is written before create().
	 */
	public TicketVar(Show show, Category category, long userID, Seat seat) {
		// partnerID is left at 0 here; create() sets it from its first argument.
		state = 1;
		this.userID = userID;
		this.showID = show.getShowID();
		this.priceID = category.getPriceID();
		this.price = category.getPrice();
		this.kategori = category.getTekst();
		this.mvaTekst = category.getMvaText();
		this.mvaBelop = category.getMvaBelop();
		this.mvaSats = category.getMvaProsent();
		this.tittel = show.getTittel();
		this.heading = show.getHeading();
		this.sal = show.getSal();
		this.dato = show.getDato();
		this.start = show.getTidspunkt();
		this.ferdig = show.getSlutt();
		this.finishedDateTime = Util.merge(show.getFinishedDate(), show.getSlutt());
		setReklame(show.getBillettInfo());
		this.solgt = new Date();
		// Without a seat, seatID stays -1 and row and seat stay null.
		if (seat != null) {
			this.seatID = seat.getId();
			this.seat = String.valueOf(seat.getNumber());
			this.seatDescription = seat.getDescription();
		}
	}

	/**
	 * The return row for ticket: same show, category, seat and price with a negative count, in the
	 * refund transaction.
	 */
	public TicketVar(TicketVar ticket, long userID, SaleTransaction transaction) {
		state = 1;
		this.userID = userID;
		this.showID = ticket.showID;
		this.priceID = ticket.priceID;
		this.partnerID = ticket.partnerID;
		this.price = ticket.price;
		this.kategori = ticket.kategori;
		this.mvaTekst = ticket.mvaTekst;
		this.mvaBelop = ticket.mvaBelop;
		this.mvaSats = ticket.mvaSats;
		this.tittel = ticket.tittel;
		this.heading = ticket.heading;
		this.sal = ticket.sal;
		this.dato = ticket.dato;
		this.start = ticket.start;
		this.ferdig = ticket.ferdig;
		this.finishedDateTime = ticket.finishedDateTime;
		this.reklame1 = ticket.reklame1;
		this.reklame2 = ticket.reklame2;
		this.seatID = ticket.seatID;
		this.row = ticket.row;
		this.seat = ticket.seat;
		this.personID = ticket.personID;
		this.ebreceiptID = ticket.ebreceiptID;
		this.purchaseItemID = ticket.purchaseItemID;
		this.payWay = ticket.payWay;
		// Negated, so an original count of 2 gives -2. id, ticketID, status, used and timesPrinted
		// are not copied, so create() makes a fresh row.
		this.antall = -ticket.antall;
		this.solgt = new Date();
		// 0 means no transaction; create() writes it as NULL.
		this.transactionID = transaction != null ? transaction.getID() : 0;
	}

	@Override
	protected void loadData(ResultSet r) throws SQLException {
		state = 2;
		partnerNavn = r.getString("navn");
		kategori = r.getString("text");
		sal = r.getString("sal");
		tittel = r.getString("tittel");
		start = r.getTime("kl");
		id = r.getLong("id");
		ferdig = r.getTime("ferdig_kl");
		dato = r.getDate("dato");
		price = r.getFloat("price");
		solgt = r.getTimestamp("date_time_sold");
		setReklame(r.getString("info_bsalg"));
		antall = r.getInt("antall");
		payWay = r.getString("pay_way");
		creditCardNumber = r.getString("c_no");
		used = r.getBoolean("used");
		timesPrinted = r.getInt("times_printed");
		partnerID = r.getLong("p_id");
		showID = r.getLong("show_id");
		priceID = r.getLong("price_id");
		status = r.getString("status");
		heading = r.getString("heading");
		edato = r.getDate("edato");
		// getLong would give 0 for NULL, so the null check keeps -1 for no seat.
		seatID = r.getObject("sete_id") != null ? r.getLong("sete_id") : -1L;
		userID = r.getLong("user_id");
		ticketID = r.getLong("ticket_id");
		refID = r.getLong("ref_id");
		name = r.getString("deltaker_navn");
		phone = r.getString("deltaker_telefon");
		email = r.getString("deltaker_epost");
		usedDateTime = r.getTimestamp("used_date_time");
		reservationDetailID = r.getLong("reservasjon_detail_id");
		transactionID = r.getLong("transaksjons_id");
		// The seat group name wins over the ticket's own row text; likewise the Sete number wins
		// over the seat text below.
		row = r.getString("group_name") != null ? r.getString("group_name") : r.getString("row");
		seat = r.getObject("seat_number") != null ? String.valueOf(r.getInt("seat_number")) : r.getString("seat");
		seatDescription = r.getString("seat_description");
		mvaTekst = r.getString("mva_tekst");
		mvaBelop = r.getInt("mva_belop");
		mvaSats = r.getInt("mva_sats");
		expiration = r.getDate("dato_utgaar");
		saldel = r.getString("saldel");
		ebreceiptID = r.getLong("ebreceipt_id");
		// Stays null for a NULL person_id, where getLong would give 0.
		personID = r.getObject("person_id") != null ? r.getLong("person_id") : null;
		// Uses ferdig, so this must come after ferdig is read above.
		finishedDateTime = Util.merge(r.getDate("ferdig_dato"), ferdig);
		purchaseItemID = r.getLong("purchase_item_id");
	}

	/**
	 * Inserts the row. Arguments: partner id, location, and optionally the sale date (default now).
	 * The ticket number is the row id followed by a check digit.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		// args[0] is required and must be a Number; an empty array or another type throws.
		partnerID = ((Number) args[0]).longValue();
		locationPos = args.length > 1 && args[1] != null ? ((Number) args[1]).longValue() : 0;
		// A sale date passed in wins; otherwise the date set at construction is kept, and now is
		// used only if none was set.
		if (args.length > 2 && args[2] instanceof Date) {
			solgt = (Date) args[2];
		} else if (solgt == null) {
			solgt = new Date();
		}
		// Zero or negative ids are written as NULL, except seatID, where any value from 0 up is
		// kept. times_printed always starts at 0 in the database, whatever timesPrinted holds.
		id = Database.execute("insert into ixshow_tickets (show_id, price_id, p_id, user_id, antall, price, date_time_sold, location_pos, pay_way, "
				+ "sete_id, row, seat, transaksjons_id, person_id, deltaker_navn, ebreceipt_id, purchase_item_id, times_printed, used) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?)",
				showID, priceID, partnerID, userID, antall, price, new Timestamp(solgt.getTime()), locationPos, payWay,
				seatID >= 0 ? Long.valueOf(seatID) : null, row, seat, transactionID > 0 ? Long.valueOf(transactionID) : null, personID, name,
				ebreceiptID > 0 ? Long.valueOf(ebreceiptID) : null, purchaseItemID > 0 ? Long.valueOf(purchaseItemID) : null, used);
		// The check digit needs the generated row id, so ticket_id is set by a second statement
		// after the insert.
		ticketID = createTicketID(id);
		Database.execute("update ixshow_tickets set ticket_id = ? where id = ?", ticketID, id);
		state = 2;
	}

	/**
	 * Row id with a Luhn check digit appended, e.g. 1234 gives 12344; scanners that read the
	 * ticket number can also drop the last digit and look up the row id.
	 */
	static long createTicketID(long id) {
		String digits = String.valueOf(id);
		int sum = 0;
		boolean dbl = true;
		// Walks from the last digit, doubling every second digit starting with the last; a doubled
		// digit over 9 has 9 subtracted, so 8 doubles to 16 and counts as 7.
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (dbl) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			dbl = !dbl;
		}
		// The appended digit brings the total to a multiple of 10; a sum of 16 gives 4.
		return id * 10 + ((10 - sum % 10) % 10);
	}

	/**
	 * Empty status and zero ids are written as NULL; used_date_time is written as held, so it is
	 * NULL after setUsed(false).
	 */
	@Override
	public void save() throws DatabaseException {
		// used_by, leverandor_id, kunde_id and kasse_nr are not loaded: unset, the row keeps its value
		Database.execute("update ixshow_tickets set used = ?, used_date_time = ?, used_by = coalesce(?, used_by), times_printed = ?, status = ?, ref_id = ?, "
				+ "transaksjons_id = ?, purchase_item_id = ?, person_id = ?, deltaker_navn = ?, leverandor_id = coalesce(?, leverandor_id), "
				+ "kunde_id = coalesce(?, kunde_id), kasse_nr = coalesce(?, kasse_nr) where id = ?",
				used, usedDateTime != null ? new Timestamp(usedDateTime.getTime()) : null, usedBy, timesPrinted,
				status != null && status.length() > 0 ? status : null, refID > 0 ? Long.valueOf(refID) : null,
				transactionID > 0 ? Long.valueOf(transactionID) : null, purchaseItemID > 0 ? Long.valueOf(purchaseItemID) : null,
				personID, name, supplierID, kundeID, cashRegisterNumber > 0 ? Long.valueOf(cashRegisterNumber) : null, id);
	}

	@Override
	public void delete() throws DatabaseException {
		// Deletes by id alone; an unsaved ticket has id 0.
		Database.execute("delete from ixshow_tickets where id = ?", id);
		state = 4;
	}

	/**
	 * Splits text over two printed lines of at most 40 characters, at the last space among the
	 * first 40 when there is one past the first character, otherwise hard at 40. Text past 80
	 * characters is dropped. For example, 50 characters with that space at 35 give 35 characters,
	 * then the 14 after the space.
	 */
	private void setReklame(String text) {
		reklame1 = text != null ? text : "";
		reklame2 = "";
		if (reklame1.length() > 40) {
			int index = reklame1.lastIndexOf(' ', 39);
			if (index > 0) {
				reklame2 = reklame1.substring(index + 1, Math.min(reklame1.length(), 80));
				reklame1 = reklame1.substring(0, index);
			} else {
				reklame2 = reklame1.substring(40, Math.min(reklame1.length(), 80));
				reklame1 = reklame1.substring(0, 40);
			}
			if (reklame2.length() > 40) {
				reklame2 = reklame2.substring(0, 40);
			}
		}
	}

	/**
	 * Printer lines in the order of the ticket form: seat tickets use form B1, others B2.
	 */
	@Override
	public String getPrintString() {
		String id = TextUtil.format(getBillettID(), '0', 9);
		String prisTekst = "KR." + TextUtil.format(price, 0);
		// Amount and rate win when mvaBelop is above 0, so 20 and 25 give "Mva kr 20 (25%)";
		// otherwise mvaTekst, otherwise the tax-free text.
		String mva = mvaBelop > 0 ? String.format("Mva kr %d (%d%%)", mvaBelop, mvaSats) : (mvaTekst != null && mvaTekst.length() > 0 ? mvaTekst : "Mva kr 0/avgiftsfritt");
		StringBuilder buf = new StringBuilder("\n");
		if (isSeatTicket()) {
			buf.append("FR\"B1\"\n?\n");
			line(buf, upper(heading), 23);
			// Each line() call adds exactly one line, even an empty one, so later lines keep the
			// positions the form expects.
			line(buf, "", 7);
			line(buf, upper(sal), 12);
			line(buf, upper(tittel), 30);
			line(buf, "KL." + formatTime(start), 8);
			line(buf, id, 9);
			line(buf, upper(saldel), 15);
			line(buf, "FERDIG CA." + formatTime(ferdig), 20);
			line(buf, formatDateLong(dato), 20);
			line(buf, upper(row), 12);
			line(buf, (seatDescription != null && seatDescription.length() > 0 ? upper(seatDescription) : "SETE") + " " + (seat != null ? seat : ""), 12);
			line(buf, reklame1, 40);
			line(buf, reklame2, 40);
			line(buf, prisTekst, 10);
			line(buf, upper(kategori), 20);
			line(buf, "Solgt " + formatSolgt() + " " + getSoldBy(), 40);
			line(buf, formatDateShort(dato), 9);
			line(buf, formatTime(start), 5);
			line(buf, id, 9);
			line(buf, mva, 40);
		} else {
			buf.append("FR\"B2\"\n?\n");
			line(buf, upper(heading), 23);
			line(buf, "", 7);
			line(buf, upper(sal), 12);
			line(buf, upper(tittel), 30);
			line(buf, "KL." + formatTime(start), 8);
			line(buf, id, 9);
			line(buf, upper(kategori), 20);
			// Width 0 always yields an empty line, which keeps the slot in the sequence.
			line(buf, "", 0);
			line(buf, formatDateLong(dato), 20);
			line(buf, "00", 2);
			line(buf, "00", 2);
			line(buf, reklame1, 40);
			line(buf, reklame2, 40);
			line(buf, prisTekst, 10);
			line(buf, "Solgt " + formatSolgt() + " " + getSoldBy(), 40);
			line(buf, "Y", 1);
			line(buf, "", 0);
			line(buf, "", 0);
			line(buf, formatDateShort(dato), 9);
			line(buf, formatTime(start), 5);
			line(buf, "00", 2);
			line(buf, prisTekst + ".", 10);
			line(buf, formatDayMonth(dato), 5);
			line(buf, " ", 1);
			line(buf, mva, 40);
		}
		return buf.toString();
	}

	/**
	 * Null becomes empty, and longer text is cut to width; a newline always follows.
	 */
	private static void line(StringBuilder buf, String s, int width) {
		if (s == null) {
			s = "";
		}
		buf.append(s.length() > width ? s.substring(0, width) : s).append('\n');
	}

	private static String upper(String s) {
		return s == null ? "" : s.toUpperCase();
	}

	private static String formatTime(Date d) {
		return d == null ? "" : tidFormat.format(d);
	}

	private String formatSolgt() {
		return solgt == null ? "" : solgtFormat.format(solgt);
	}

	private static String formatDayMonth(Date d) {
		if (d == null) {
			return "";
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		// Calendar months start at 0, hence the +1; there is no zero padding, so 5 April gives
		// "5/4".
		return cal.get(GregorianCalendar.DAY_OF_MONTH) + "/" + (cal.get(GregorianCalendar.MONTH) + 1);
	}

	/**
	 * Short weekday and day/month, e.g. "ONS 14/4".
	 */
	private static String formatDateShort(Date d) {
		if (d == null) {
			return "";
		}
		String day = TextUtil.getDayShortName(d);
		return (day != null ? day.toUpperCase() + " " : "") + formatDayMonth(d);
	}

	/**
	 * Norwegian weekday and month in capitals, e.g. "ONSDAG 14 APRIL 2010".
	 */
	private static String formatDateLong(Date d) {
		if (d == null) {
			return "";
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d);
		String[] months = { "JANUAR", "FEBRUAR", "MARS", "APRIL", "MAI", "JUNI", "JULI", "AUGUST", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER" };
		String day = TextUtil.getDayName(d);
		// months is indexed by the 0-based calendar month.
		return (day != null ? day.toUpperCase() + " " : "") + cal.get(GregorianCalendar.DAY_OF_MONTH) + " " + months[cal.get(GregorianCalendar.MONTH)] + " " + cal.get(GregorianCalendar.YEAR);
	}

	public void updateTimesPrinted() {
		timesPrinted++;
	}

	/**
	 * Turns the ticket into a return row (negative count) before it is created.
	 */
	public void flipAntall() {
		antall = -antall;
	}

	/**
	 * Marks the ticket used now by the logged-in user and saves it.
	 */
	public void use() throws DatabaseException {
		setUsed(true);
		save();
	}

	public void setUsed(boolean used) {
		// Time and user are set only on the change from unused to used, so marking an already used
		// ticket keeps the first values. With no login usedBy stays null, and save() then keeps
		// the stored used_by.
		if (used && !this.used) {
			usedDateTime = new Date();
			AccessToken token = Connection.getInstance().getAccessToken();
			usedBy = token != null ? Long.valueOf(token.getUserID()) : null;
		} else if (!used) {
			usedDateTime = null;
			usedBy = null;
		}
		this.used = used;
	}

	public boolean isUsed() {
		return used;
	}

	public boolean isAnnulled() {
		return "A".equals(status);
	}

	/**
	 * Never null: "" when the row has no status.
	 */
	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRefID(long refID) {
		this.refID = refID;
	}

	public long getRefID() {
		return refID;
	}

	public void setCashRegisterNumber(long cashRegisterNumber) {
		this.cashRegisterNumber = cashRegisterNumber;
	}

	public void setPurchaseItemID(long purchaseItemID) {
		this.purchaseItemID = purchaseItemID;
	}

	public long getPurchaseItemID() {
		return purchaseItemID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	public long getTransactionID() {
		return transactionID;
	}

	public void setPersonID(long personID) {
		this.personID = personID;
	}

	public Long getPersonID() {
		return personID;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public void setKundeID(long kundeID) {
		this.kundeID = kundeID;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public long getID() {
		return id;
	}

	public long getEbreceiptID() {
		return ebreceiptID;
	}

	public int getTimesPrinted() {
		return timesPrinted;
	}

	public int getAntall() {
		return antall;
	}

	public Date getExpiration() {
		return expiration;
	}

	public Date getUsedDateTime() {
		return usedDateTime;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public long getPriceID() {
		return priceID;
	}

	public long getUserID() {
		return userID;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getPartnerName() {
		return partnerNavn;
	}

	@Override
	public long getBillettID() {
		// ticket_id is filled by create() after the insert; until then, or for rows with ticket_id
		// 0, the row id is returned.
		return ticketID > 0 ? ticketID : id;
	}

	@Override
	public String getShow() {
		return tittel;
	}

	@Override
	public long getSeatID() {
		return seatID;
	}

	@Override
	public boolean hasRegistration() {
		// A non-empty participant name counts as a registration.
		return name != null && name.length() > 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getHeading() {
		return heading;
	}

	@Override
	public String getSal() {
		return sal;
	}

	@Override
	public boolean isSeatTicket() {
		// Tickets without a seat carry -1.
		return seatID > 0;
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
		return kategori;
	}

	@Override
	public float getPrice() {
		return price;
	}

	@Override
	public Date getSolgt() {
		return solgt;
	}

	@Override
	public long getPartnerID() {
		return partnerID;
	}

	@Override
	public long getShowID() {
		return showID;
	}

	@Override
	public String getRow() {
		return row;
	}

	@Override
	public String getSeat() {
		return seat;
	}

	@Override
	public String getSoldBy() {
		// The name comes from the current login, not from userID.
		AccessToken token = Connection.getInstance().getAccessToken();
		return token != null ? token.getUsername() : "";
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
	public boolean isChanged(DataObject object) {
		TicketVar that = (TicketVar) object;
		// Compares the same fields that update() copies, so the two lists must be kept in step.
		return isChanged(new Object[] { used, usedDateTime, timesPrinted, status, refID },
				new Object[] { that.used, that.usedDateTime, that.timesPrinted, that.status, that.refID });
	}

	@Override
	public void update(DataObject object) {
		TicketVar that = (TicketVar) object;
		this.used = that.used;
		this.usedDateTime = that.usedDateTime;
		this.timesPrinted = that.timesPrinted;
		this.status = that.status;
		this.refID = that.refID;
	}

	/**
	 * Same row id; unsaved tickets are only equal to themselves.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TicketVar that = (TicketVar) o;
		return id != 0 && id == that.id;
	}

	@Override
	public int hashCode() {
		// Matches equals: unsaved tickets all hash to 0.
		return (int) (id ^ (id >>> 32));
	}
}
