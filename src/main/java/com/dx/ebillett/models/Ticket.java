/*
 * Represents one ticket row read from the database and lets the ticket be marked as used. Both SQL
 * prefixes select the same column aliases, and loadData turns them into fields. Along the way it
 * derives display values such as the seat label and the annulled flag. After loading, isChanged
 * compares and update copies only a small mutable subset: print count, annulment and use data.
 * This lets a fresh read refresh an existing instance whose identity is its id, while save writes
 * the used flag back together with the current access token's user.
 */
package com.dx.ebillett.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Ticket extends DataObject {
	/**
	 * Joins each ticket row i1 to its receipt, seat, seat group, selling user and reservation. It
	 * also joins the row i2 that i1.ref_id points to, whose sale time and user become
	 * annulled_date_time and annulled_by. A user shows as first and last name when a matching
	 * dxweb.user row exists, otherwise as the ixusers username. The text ends inside the where
	 * clause, after keeping only rows with antall above zero.
	 */
	public static final String SQL_PREFIX = "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as " +
		"sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, " +
		"Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
		"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
		"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, " +
		"ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, " +
		"i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, " +
		"i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id " +
		"from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = " +
		"ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join " +
		"Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) " +
		"left join " +
		"ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
		"left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
		"left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, " +
		"ixshow, ixshow_prices " +
		"where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and " +
		"i1.antall > 0";
	/**
	 * Yields the same column aliases as SQL_PREFIX, built from receipt-linked ticket rows. Columns
	 * it has no source for get constants: seat_id -1, sdesc 'Sete', salversjon_id 0, and null for
	 * status, user, annulled_by, res_nr and annulled_date_time. Because status is always null
	 * here, loadData never marks these rows as annulled.
	 */
	public static final String SQL_PREFIX_DX = "select ixshow.sal, ixshow.tittel, ixshow.heading as partner, ixshow_tickets.seat as sete , -1 as seat_id," +
		"'Sete' as sdesc, null as status, 0 as salversjon_id, concat('Rad ', ebreceipt.rad) as gruppe, null as user, null as annulled_by, " +
		"ixshow_tickets.date_time_sold as solgt, ixshow.dato as dato, null as res_nr, ixshow.kl as kl,  ebreceipt.id as ebreceiptid, ixshow_tickets.antall as antall," +
		"ixshow_prices.text as kategori,\n" +
		"ixshow_tickets.times_printed as times_printed, ixshow_tickets.price, ixshow_tickets.id, ixshow_tickets.ticket_id as bid, ixshow_tickets.c_no as cc, " +
		"ebreceipt.mailadr as epost, ixshow_tickets.used as used, ixshow_tickets.used_by as used_by, ixshow_tickets.used_date_time as used_date_time, null as annulled_date_time, ixshow_tickets.person_id \n" +
		"from ixshow, ixshow_tickets, ixshow_prices, ebreceipt\n" +
		"where ixshow.arr_nr = ebreceipt.arr_nr and ixshow.p_id = ebreceipt.partner_id and " +
		"ebreceipt.id = ixshow_tickets.ebreceipt_id and ixshow_tickets.p_id = ixshow_prices.partner_id and " +
		"ixshow_prices.arr_nr_dx = ixshow.arr_nr and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id";

	private String epost;
	private String seatDescription;
	private String annulledBy;
	private long salID;
	private String resNr;
	private long seatID;
	/**
	 * Holds the price already formatted as text by TextUtil.format, not the raw number.
	 */
	private String price;
	private long id;
	/**
	 * Zero when used_by is SQL NULL, since JDBC getLong returns 0 for NULL.
	 */
	private long usedBy;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// Reads by column alias, so both SQL prefixes must keep the aliases read below.
		rad = result.getString("gruppe");
		seatDescription = result.getString("sdesc");
		// The null check keeps a missing seat from showing as number 0, which getInt returns for
		// NULL. For example, sdesc 'Balkong' with sete 12 gives 'Balkong 12', a null or empty
		// sdesc gives 'Sete 12', and no seat gives an empty string.
		if (result.getObject("sete") != null) {
			sete = String.format("%s %d", (seatDescription != null && seatDescription.length() > 0) ? seatDescription : "Sete", result.getInt("sete"));
		} else {
			sete = "";
		}
		show = result.getString("tittel");
		user = result.getString("user");
		partner = result.getString("partner");
		dato = result.getDate("dato");
		tidspunkt = result.getTime("kl");
		solgt = result.getTimestamp("solgt");
		antall = result.getInt("antall");
		kategori = result.getString("kategori");
		BID = result.getLong("bid");
		ebreceiptID = result.getLong("ebreceiptid");
		cc = result.getString("cc");
		sal = result.getString("sal");
		epost = result.getString("epost");
		used = result.getBoolean("used");
		usedBy = result.getLong("used_by");
		usedDateTime = result.getTimestamp("used_date_time");
		String status = result.getString("status");
		// Only a status of exactly "A" counts as annulled; null or any other value leaves the flag
		// false.
		annulled = status != null && status.equals("A");
		annuledDateTime = result.getTimestamp("annulled_date_time");
		timesPrinted = result.getInt("times_printed");
		annulledBy = result.getString("annulled_by");
		salID = result.getLong("salversjon_id");
		resNr = result.getString("res_nr");
		// A ticket whose seat join finds nothing gets seatID -1, the same value SQL_PREFIX_DX
		// selects.
		if (result.getObject("seat_id") != null) {
			seatID = result.getLong("seat_id");
		} else {
			seatID = -1L;
		}
		price = TextUtil.format(result.getLong("price"));
		id = result.getLong("id");
		// getLong turns SQL NULL into 0, so personID is never null after loading even though it is
		// a Long.
		personID = result.getLong("person_id");
	}

	@Override
	public void save() throws DatabaseException {
		// Writes the in-memory used flag for the row with this id. used_date_time is stamped with
		// the database's now() and used_by with the access token's user. The local usedDateTime
		// and usedBy fields keep their loaded values until the ticket is read again.
		Database.execute("update ixshow_tickets set used = ?, used_date_time = now(), used_by = ? where id = ?", Boolean.valueOf(used),
			Connection.getInstance().getAccessToken().getUserID(), id);
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public String getResNr() {
		return resNr;
	}

	public int getTimesPrinted() {
		return timesPrinted;
	}

	public boolean isUsed() {
		return used;
	}

	public Date getUsedDateTime() {
		return usedDateTime;
	}

	public Long getPersonID() {
		return personID;
	}

	@Override
	public boolean isChanged(DataObject o) {
		Ticket that = (Ticket)o;
		return isChanged(new Object[] { timesPrinted, annuledDateTime, annulledBy, annulled, used, usedDateTime },
			new Object[] { that.timesPrinted, that.annuledDateTime, that.annulledBy, that.annulled, that.used, that.usedDateTime });
	}

	@Override
	public void update(DataObject o) {
		Ticket that = (Ticket)o;
		this.timesPrinted = that.timesPrinted;
		this.annuledDateTime = that.annuledDateTime;
		this.annulledBy = that.annulledBy;
		this.annulled = that.annulled;
		this.used = that.used;
		this.usedDateTime = that.usedDateTime;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Ticket ticket = (Ticket) o;

		if(id != ticket.id) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves; for example id
		// 4294967298 (high 1, low 2) hashes to 3.
		return (int) (id ^ (id >>> 32));
	}


	public long getSalID() {
		return salID;
	}

	public String getSeatDescription() {
		return seatDescription;
	}

	public String getAnnulledBy() {
		// Returns "[dx]" when an annulment time exists but the annulling user's name is null or
		// empty. With no annulment time, the raw value is returned, possibly null.
		return (annulledBy == null || annulledBy.length() == 0) && annuledDateTime != null ? "[dx]" : annulledBy;
	}

	private String rad;
	private String sete;
	private String show;
	private String user;
	private String partner;
	private Date dato;
	private Date tidspunkt;
	private Date solgt;

	private int antall;

	private String kategori;

	private long BID;
	private long ebreceiptID;
	private String sal;
	private String cc;
	private boolean used;
	private Date usedDateTime;
	private boolean annulled;
	private int timesPrinted;
	private Long personID;
	private Date annuledDateTime;

	public String getRad() {
		return rad;
	}

	public String getSete() {
		return sete;
	}

	public String getShow() {
		return show;
	}

	public String getUser() {
		// A null or empty seller name is shown as "[web]".
		return user != null && user.length() != 0 ? user : "[web]";
	}

	public String getPartner() {
		return partner;
	}

	public Date getDato() {
		return dato;
	}

	public Date getTidspunkt() {
		return tidspunkt;
	}

	public Date getSolgt() {
		return solgt;
	}

	public int getAntall() {
		return antall;
	}

	public String getKategori() {
		return kategori;
	}

	public long getBID() {
		return BID;
	}

	public long getEbreceiptID() {
		return ebreceiptID;
	}

	public String getCc() {
		return cc;
	}

	public boolean isSoldOnWeb() {
		// Any non-null card number value, even an empty string, counts as a web sale.
		return cc != null;
	}

	public boolean hasSeats() {
		// rad comes from the gruppe alias, which SQL_PREFIX leaves null when the seat joins find
		// no seat group.
		return rad != null;
	}

	public String getSal() {
		return sal;
	}

	public String getEpost() {
		return epost;
	}

	public boolean isAnnulled() {
		return annulled;
	}

	public Date getAnnuledDateTime() {
		return annuledDateTime;
	}

	public long getSeatID() {
		return seatID;
	}

	public String getPrice() {
		return price;
	}

	public long getID() {
		return id;
	}

	public long getUsedBy() {
		return usedBy;
	}

	public void updateTimesPrinted() {
		// Only bumps the in-memory count; save does not write times_printed.
		timesPrinted++;
	}
}
