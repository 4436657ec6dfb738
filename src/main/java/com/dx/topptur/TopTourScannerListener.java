/*
 * Handles a barcode scan by finding the current partner's tickets that match it, printing the
 * unused ones and then marking them used. The work runs inside a wait dialog and is serialized by
 * a lock held per listener instance, so quick successive scans are processed one after another. A
 * scan is first tried as a ticket_id; if nothing matches, it is retried as a row id within the
 * selected show. Every failure path ends in an error dialog instead of an exception reaching the
 * caller.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.util.ArrayList;
import java.util.List;

public class TopTourScannerListener implements WedgeScannerListener {
	/**
	 * Guards the lookup, print and mark sequence so two scans on this listener cannot interleave
	 * and print the same ticket twice.
	 */
	private final Object mutex = new Object();

	public void scan(final String id) {
		new RunnableDialog(GuiUtil.getMainFrame(), "Scanner...", "Sjekker billett", new RunnableTask() {
			public void run() {
				synchronized (mutex) {
					try {
						// A non-numeric id throws NumberFormatException here and ends in the
						// invalid-id error below.
						Long ticketID = Long.valueOf(id);
						// First attempt: the scanned value as ticket_id for this partner; several
						// rows can match, and all of them are handled together.
						List<TicketVar> theTicketList = DataObject.load(TicketVar.class,
							"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
							" where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id " +
							" and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ?", Connection.getInstance().getPartner().getPartnerID(), ticketID);
						boolean found = theTicketList != null && theTicketList.size() > 0;
						if (!found) {
							// Fall back to the id without its last character, looked up as row id within the selected show
							ticketID = Long.valueOf(id.substring(0, id.length() - 1));
							// Unlike the first query, this one also limits matches to the show_id
							// of the selected show.
							theTicketList = DataObject.load(TicketVar.class,
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
								" where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id " +
								" and ixshow_tickets.p_id = ? and ixshow_tickets.id = ? and ixshow_tickets.show_id = ?", Connection.getInstance().getPartner().getPartnerID(),
								ticketID, TopTourShowManager.getInstance().getSelectedShow().getShowID());
							found = theTicketList != null && theTicketList.size() > 0;
						}
						if (!found) {
							GuiUtil.showError(String.format("Ukjent billett-id '%s'", id), "Ukjent billett-id");
						} else {
							// Only unused rows are printed; if every match is already used, the
							// scan is reported as used and nothing is printed.
							List<TicketVar> toUse = new ArrayList<TicketVar>();
							for (TicketVar candidate : theTicketList) {
								if (!candidate.isUsed()) {
									toUse.add(candidate);
								}
							}
							if (toUse.isEmpty()) {
								GuiUtil.showError(String.format("Billett-id '%s' er allerede brukt", id), "Brukt billett");
							} else {
								// Every unused matching row is printed first and only then flagged as used.
								// If printing throws, no row is marked used.
								PrinterManager.getInstance().getPrinter().print(toUse);
								for (int i = 0; i < toUse.size(); i++) {
									TicketVar ticketVar = toUse.get(i);
									ticketVar.setUsed(true);
								}
							}
						}
					} catch (NumberFormatException e) {
						GuiUtil.showError(String.format("Ugyldig billett-id '%s'", id), "Ugyldig billett-id");
					} catch(DatabaseException e) {
						GuiUtil.showError(e);
					} catch(Exception e) {
						GuiUtil.showError(e);
					}
				}
			}
		}, true);
	}
}
