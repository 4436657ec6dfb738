/*
 * Answers ticket-gate requests with short status strings that start with "OK:" or "NOK:". verify
 * looks up one ticket by show id and ticket id, rejects it when cancelled or already used, and
 * otherwise marks it used and saves it; checkin only confirms the show exists and returns its
 * title. Database errors become a NOK reply carrying the exception message, while missing or
 * non-numeric ids throw NumberFormatException from Long.parseLong.
 */
package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TicketChecker {

    /**
     * The ticket must belong to the given show: the query matches both show_id and the ticket's
     * id, and uses inner joins for the partner, price and show rows but left joins for the seat,
     * seat group, section and receipt rows, which may therefore be absent.
     */
    public static String verify(HttpServletRequest request) {
        long showID = Long.parseLong(request.getParameter("showid"));
        long bid = Long.parseLong(request.getParameter("bid"));
        try {
            List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, " +
      "ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, " +
      "ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, " +
      "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
      "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, " +
      "ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, " +
      "ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
      "ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, " +
      "Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, " +
      "ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, " +
      "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale " +
      "on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id " +
      "= Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join " +
      "ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and " +
      "ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id and ixshow_tickets.show_id = ? " +
      "and ixshow_tickets.id = ?", showID, bid);
            // A null or empty result reads as ticket not found.
            if(tickets == null || tickets.size() == 0)
                return "NOK: Kunne ikke finne billett";
            TicketVar ticket = tickets.get(0);
            // Status "A" is checked before the used flag, so a cancelled ticket that was also used
            // reports as cancelled.
            if(ticket.getStatus().equals("A"))
                return "NOK: Billetten er annulert";
            if(ticket.isUsed())
                return "NOK: Billetten er brukt";

            // Marking and saving the ticket as used makes a second scan of the same ticket return
            // the already-used reply.
            ticket.setUsed(true);
            ticket.save();
                
            return "OK: OK";
        } catch(DatabaseException e) {
            return "NOK: " + e.getMessage();
        }
    }

    public static String checkin(HttpServletRequest request) {
        long showID = Long.parseLong(request.getParameter("showid"));
        try {


            // Only the first matching show is used; its title is returned after the OK prefix.
            List<Show> shows = Show.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.frs_id = ?", showID);
            if(shows == null || shows.size() == 0)
                return "NOK: Kunne ikke finne forestilling";

            Show show = shows.get(0);

            return "OK: " + show.getTittel();
        } catch(DatabaseException e) {
            return "NOK: " + e.getMessage();
        }
    }

}
