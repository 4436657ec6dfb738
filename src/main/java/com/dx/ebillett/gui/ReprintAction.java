/*
 * Reprints tickets chosen by id. It asks for a comma-separated list and validates every id, then a
 * RunnableDialog task loads the matching tickets of the connected partner in one query. Printing
 * starts only when every requested id was found, and only after a confirmation if any ticket was
 * printed before. Each printed ticket then gets its print counter updated and saved, and any
 * failure inside the task is shown as an error.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ReprintAction extends GenericAction {
    public ReprintAction() {
        super("Reprint", "Reprint billetter", ImageLoader.loadImageIcon("dx", "print.png"));
    }

    public void actionPerformed(ActionEvent e) {
        SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Skriv ut billetter", "Oppgi billettid. Bruk komma for å fylle inn flere id'er");
        String strTicketID = dialog.getInput();
        // A null input means the dialog was cancelled, so nothing happens.
        if (strTicketID != null) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // StringTokenizer drops empty pieces, so "3,,4" yields 3 and 4, but a blank piece such
            // as "3, ,4" trims to an empty string and fails parsing.
            StringTokenizer tokenizer = new StringTokenizer(strTicketID, ",");
            while (tokenizer.hasMoreTokens()) {
                String ticketID = tokenizer.nextToken().trim();
                try {
                    ids.add(Integer.parseInt(ticketID));
                }
                catch (NumberFormatException e1) {
                    GuiUtil.showError(ticketID + " er ikke en gyldig id", "Ugyldig id");
                    // One bad id aborts the whole reprint before anything is loaded.
                    return;
                }
            }
            if (ids.size() == 0)
                return;
            // Builds an SQL IN list from the parsed integers, e.g. ids 12, 7 and 30 give
            // "(12,7,30)"; only parsed numbers reach the query text.
            StringBuffer vars = new StringBuffer("(");
            for (int i = 0; i < ids.size(); i++) {
                Integer id = ids.get(i);
                vars.append(id);
                if (i < ids.size() - 1)
                    vars.append(",");
            }
            vars.append(")");
            new RunnableDialog("Reprint", "Henter og skriver ut billetter", new RunnableTask() {
                public void run() {
                    try {
                        // Rows are limited to the connected partner's tickets with no status and a
                        // positive antall, so ids excluded by these filters come back missing.
                        List<TicketVar> tickets = DataObject.load(TicketVar.class,
                                "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                                " ixpartner.billettreklame, ixshow_prices.price, " +
                                "ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no," +
                                " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading," +
                                " ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id," +
                                " ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id," +
                                " ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
                                "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
                                " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id " +
                                "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                "left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                                "where ixshow_tickets.p_id = ixpartner.partner_id " +
                                "and ixshow_tickets.show_id = ixshow.frs_id " +
                                "and ixshow_tickets.price_id = ixshow_prices.price_id " +
                                " and ixshow_tickets.ticket_id in " + vars + " and ixshow_tickets.p_id = ?" +
                                " and ixshow_tickets.status is null and ixshow_tickets.antall > 0", Connection.getInstance().getPartner().getPartnerID());
                        // A count mismatch means some ids were not returned. Duplicate input also
                        // lands here: for "5,5" one row comes back, only one 5 is removed below,
                        // and the other is reported as not found.
                        if (tickets.size() != ids.size()) {
                            for (int i = 0; i < tickets.size(); i++) {
                                TicketVar ticketVar = tickets.get(i);
                                // The long id is narrowed to int and boxed as Integer so
                                // List.remove(Object) matches the Integer elements; a bare int
                                // would call remove(index), and a Long would equal nothing.
                                ids.remove(Integer.valueOf((int) ticketVar.getBillettID()));
                            }
                            StringBuffer notFound = new StringBuffer();
                            for (int i = 0; i < ids.size(); i++) {
                                Integer id = ids.get(i);
                                // Each missing id is formatted with TextUtil.format using '0' and
                                // width 8, the same form used in the reprint warning.
                                notFound.append(TextUtil.format(id, '0', 8));
                                if (i < ids.size() - 1)
                                    notFound.append(",");
                            }
                            GuiUtil.showError("Disse billettene ble ikke funnet: " + notFound.toString(), "Fant ikke billetter");
                            return;
                        }
                        else {
                            ArrayList<TicketVar> reprinted = new ArrayList<TicketVar>();
                            for (int i = 0; i < tickets.size(); i++) {
                                TicketVar ticket = tickets.get(i);
                                // Tickets with a positive print counter have been printed before
                                // and trigger the confirmation below.
                                if (ticket.getTimesPrinted() > 0) {
                                    reprinted.add(ticket);
                                }
                            }
                            if (reprinted.size() > 0) {
                                StringBuffer strReprinted = new StringBuffer();
                                for (int i = 0; i < reprinted.size(); i++) {
                                    TicketVar ticket = reprinted.get(i);
                                    strReprinted.append(TextUtil.format(ticket.getBillettID(), '0', 8));
                                    if (i < reprinted.size() - 1)
                                        strReprinted.append(",");
                                }
                                // Any answer other than Yes, including closing the dialog, cancels
                                // the whole batch.
                                if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Disse billettene er skrevet ut tidligere: " + strReprinted.toString() + ". Vil du fortsette å skrive ut?", "Fortsette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            }
                            setMessage("Skriver ut");
                            // All tickets go to the printer in one call. Counters are updated only
                            // after it returns, so a print exception skips the updates and lands
                            // in the catch.
                            PrinterManager.getInstance().getPrinter().print(tickets);
                            setMessage("Oppdaterer");
                            for (int i = 0; i < tickets.size(); i++) {
                                TicketVar ticketVar = tickets.get(i);
                                // Each ticket is saved separately, so a failure part-way leaves
                                // earlier tickets updated and later ones not.
                                ticketVar.updateTimesPrinted();
                                ticketVar.save();
                            }
                        }
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        }
    }
}
