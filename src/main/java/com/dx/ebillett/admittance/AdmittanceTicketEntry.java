/*
 * Shows one scan or lookup as a list entry whose text, details, colour and icon report the
 * outcome. The scanning constructor classifies the raw input and starts a thread whose run() hands
 * off to a handler for a ticket number, a card number or a receipt reference. Each handler queries
 * the database, may mark a ticket used and save it, and sets the shared Admittance info state and
 * a sound. Found receipts go to the owning AdmittanceList, and an 'E' reference with no receipt
 * replaces this entry with one new entry per ticket. The Ticket constructor only displays a ticket
 * that is already loaded, and process() admits it later.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class AdmittanceTicketEntry extends AdmittanceListEntry implements Runnable {
	
	/**
	 * Returned by getForeground(); update() makes it white for an accepted result and red
	 * otherwise.
	 */
	private Color color = Color.white;
	/**
	 * The scanning constructor sets at most one of these four fields, and run() picks the handler
	 * from whichever is non-null.
	 */
	private Long ticketID;
	private String cno;
	private Long reference;
	private String mailadr;
	/**
	 * Short date and time style of the default locale, used for the used and annulled timestamps
	 * in the detail line.
	 */
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	private AdmittanceList admittanceList;
	private Ticket ticket;
	/**
	 * Raw scanned text, kept so handleReference() can test its leading 'E' and read the digits
	 * inside it.
	 */
	private String origValue;
	
	/**
	 * Builds an entry for a ticket that is already loaded: it only shows the status (used,
	 * annulled or valid), starts no lookup and leaves the ticket unchanged until process() is
	 * called.
	 */
	public AdmittanceTicketEntry(Ticket ticket) {
		super("Billett...", "", null);
		if (ticket.isUsed()) {
			// Used is checked before annulled, so a ticket that is both is shown as used.
			update(false, String.format("%d er brukt", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getUsedDateTime()), 
					AdmittanceUserCache.getInstance().getUser(ticket.getUsedBy())));
		} else if (ticket.isAnnulled()) {
			update(false, String.format("%d er annullert", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getAnnuledDateTime()), 
					ticket.getAnnulledBy()));
		} else {
			update(true, ticket.getShow(), ticket.getKategori());
		}
		this.ticket = ticket;
	}
	

	/**
	 * Classifies the scanned text and starts the background lookup; the entry shows 'Verifiserer'
	 * until run() updates it.
	 */
	public AdmittanceTicketEntry(AdmittanceList admittanceList, String ticketID) {
		super("Verifiserer", "", null);
		this.admittanceList = admittanceList;
		this.origValue = ticketID;
		try {
			// Length decides first: 4 or 16 characters are always a card number, so a 16-digit
			// numeric scan is never looked up as a ticket id. Next, any a–f letter means a hex
			// receipt reference (for example 'E1F' becomes 3615), then '@' means a mail address,
			// and anything else must parse as a decimal ticket id.
			if (ticketID.length() == 4 || ticketID.length() == 16) {
				cno = ticketID;
			} else if (TextUtil.containsAny(ticketID, "abcdefABCDEF")) {
				reference = Long.valueOf(ticketID, 16);
			} else if (ticketID.contains("@")) {
				mailadr = ticketID;
			} else {
				this.ticketID = Long.parseLong(ticketID);
			}
			// Reached only when no parse threw, so invalid input never starts a lookup thread and
			// goes straight to the invalid-id message.
			new Thread(this).start();
		} catch(NumberFormatException e) {
			update(false, String.format("%s er ikke gyldig billettid", ticketID), "");
		}
	}
	
	/**
	 * ok picks both the colour and which of two icons is shown; each icon is loaded and resized to
	 * 20x20 on every call before the call passes to the superclass update.
	 */
	public void update(boolean ok, String text, String details) {
		color = ok ? Color.white : Color.red;
		update(text, details, ok ? GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/22.png"),20,20) : GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"),20,20));
	}
	
	public Color getForeground() {
		return color;
	}
	
	public int getDuration() {
		return 5;
	}

	/**
	 * Looks the number up as the printed ticket_id for the connected partner, limited by the
	 * current show selection, and falls back to the internal row id. The first matching row
	 * decides the outcome, and a valid ticket is marked used and saved before the success
	 * feedback.
	 */
	private void handleTicketID() throws DatabaseException {
		List<Ticket> tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.p_id = ? and i1.ticket_id = ? " + SelectAllowShowsDialog.getInstance().createShowConstraint(), Connection.getInstance().getPartner().getPartnerID(), ticketID);
		if (tickets == null || tickets.size() == 0) {
			// Retry on the internal id, dropping the last digit of the scanned value
			String ticketID = this.ticketID.toString();
			// Example: a scan of 123457 retries with id 12345.
			ticketID = ticketID.substring(0, ticketID.length() -1);
			tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.p_id = ? and i1.id = ? " + SelectAllowShowsDialog.getInstance().createShowConstraint(), Connection.getInstance().getPartner().getPartnerID(), Long.valueOf(ticketID));
		}
		// Reached when both queries returned null or no rows.
		if (tickets == null || tickets.size() == 0) {
			update(false, String.format("Fant ikke %d", this.ticketID), "");
			Admittance.getInstance().setInfo(InfoFactory.Info.NOT_FOUND);
		} else {
			// If several rows match, only the first is used.
			ticket = tickets.get(0);
			if (ticket.isUsed()) {
				update(false, String.format("%d er brukt", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getUsedDateTime()), 
						AdmittanceUserCache.getInstance().getUser(ticket.getUsedBy())));
				Admittance.getInstance().setInfo(InfoFactory.Info.TICKET_USED);
				AdmittanceSound.getInstance().fail();
			} else if (ticket.isAnnulled()) {
				update(false, String.format("%d er annullert", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getAnnuledDateTime()), 
						ticket.getAnnulledBy()));
				Admittance.getInstance().setInfo(InfoFactory.Info.TICKET_ANNULLED);
				AdmittanceSound.getInstance().fail();
			} else {
				// The ticket is marked and saved first, so a later scan of the same ticket finds
				// it already used.
				ticket.setUsed(true);
				ticket.save();
				update(true, ticket.getShow(), ticket.getKategori());
				Admittance.getInstance().setInfo(InfoFactory.Info.SCAN_OK);
				AdmittanceSound.getInstance().success();
			}
		}
	}

	/**
	 * Searches paid receipts by card number with a LIKE pattern. A 16-digit number keeps its first
	 * 6 and last 4 digits around a wildcard, so 1234567890123456 gives '123456%3456'. A 4-digit
	 * entry gives '%' followed by those digits.
	 */
	private void handleC_no() throws DatabaseException {
		String firstPart = "";
		String secondPart = "";
		if (cno.length() == 16) {
			firstPart = cno.substring(0,6);
			secondPart = cno.substring(12);
		} else {
			secondPart = cno;
		}
		// The show constraint is spliced into the SQL text through %s, while the partner id and
		// the pattern are bound as parameters.
		String sql = String.format("select ebreceipt.* from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.frs_id = ixshow.frs_id where partner_id = ? and t_status = 23 %s and c_no like ?", SelectAllowShowsDialog.getInstance().createShowConstraint());
		System.out.println(sql);
		List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, sql, Connection.getInstance().getPartner().getPartnerID(), firstPart + "%" + secondPart);
		handleReceiptResult(receipts);
	}

	/**
	 * Looks the hex value up as a receipt id. If nothing is found and the raw text starts with
	 * 'E', the text between the first and last characters is read as a decimal receipt id, and the
	 * entry is expanded into one entry per ticket on that receipt.
	 */
	private void handleReference() throws DatabaseException {
		String sql = String.format("select ebreceipt.* from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.frs_id = ixshow.frs_id where partner_id = ? and t_status = 23 %s and id = ?", SelectAllowShowsDialog.getInstance().createShowConstraint());
		System.out.println(sql);
		List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, sql, Connection.getInstance().getPartner().getPartnerID(), reference);
		if ((receipts != null && receipts.size() != 0) || origValue.charAt(0) != 'E') {
			handleReceiptResult(receipts);
		} else {
			// Drops the leading 'E' and the final character, so 'E12345' gives receipt id 1234.
			String ebreceiptID = origValue.substring(1,origValue.length()-1);
			List<DefaultDataObject> ticketIDs = DataObject.load(DefaultDataObject.class, "select ticket_id from ixshow_tickets where ebreceipt_id = ?", Long.valueOf(ebreceiptID));
			// The list changes run on the Swing event thread: this entry is removed, and each new
			// entry starts its own lookup through the scanning constructor.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					admittanceList.remove(AdmittanceTicketEntry.this);
					for (int i=0;i<ticketIDs.size();i++) {
						DefaultDataObject defaultDataObject = ticketIDs.get(i);
						admittanceList.addEntry(new AdmittanceTicketEntry(admittanceList, defaultDataObject.getValue("ticket_id").toString()));
					}
				}
			});
		}
	}
	
	/**
	 * Non-empty results are handed to the owning list, and a DatabaseException from it turns the
	 * entry red with the message. Null or empty results show 'Finner ingen kjøp' and play the fail
	 * sound.
	 */
	private void handleReceiptResult(List<Ebreceipt> receipts) {
		if (receipts != null && receipts.size() > 0) {
			try {
				admittanceList.doReceiptResult(receipts);
				AdmittanceSound.getInstance().success();
			} catch (DatabaseException e) {
				update(false, e.getMessage(), e.getMessage());
				e.printStackTrace();
			}
		} else {
			update(false, "Finner ingen kjøp", "");
			AdmittanceSound.getInstance().fail();
		}
	}

	/**
	 * Runs on the thread that the scanning constructor starts, so admittanceList is set on every
	 * path from here; a DatabaseException from a handler turns the entry red with its message.
	 */
	public void run() {
		try {
			if (ticketID != null) {
				handleTicketID();
			} else if (cno != null) {
				handleC_no();
			} else if (reference != null) {
				handleReference();
			} else if (mailadr != null) {
				
			}
		} catch (DatabaseException e) {
			update(false, e.getMessage(), "");
			e.printStackTrace();
		}
	}

	/**
	 * Admits the held ticket only when it is present, unused and not annulled: it saves the
	 * ticket, changes the icon and calls fireChanged() so listeners see the change; otherwise
	 * nothing happens.
	 */
	public void process() throws DatabaseException {
		if (ticket != null && !ticket.isUsed() && !ticket.isAnnulled()) {
			ticket.setUsed(true);
			ticket.save();
			icon = GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"),20,20);
			fireChanged();
		}
	}

}
