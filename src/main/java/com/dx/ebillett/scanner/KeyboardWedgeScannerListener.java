/*
 * Handles each scanned ticket number by starting a background thread that looks the ticket up for
 * the logged-in partner, limited to the shows chosen in the show container. If the full number
 * matches nothing, it tries again with the last digit dropped, matched against the row id instead
 * of ticket_id. A used or annulled ticket opens an error dialog that links to a details search;
 * any other ticket is marked used and saved, after a yes/no confirmation when the fast-scan
 * setting is off. A loading page is shown during the lookup and disposed in finally on every exit
 * path.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SearchEbillettResultDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Scanner listener that displays dialogs when something has been scanned.
 */
public class KeyboardWedgeScannerListener implements WedgeScannerListener {
    /**
     * Supplies the selected show, which picks the query shape, and the list of selected shows used
     * to filter the lookup; it is read on every scan, from the worker thread.
     */
    private ShowContainer showContainer;

    public KeyboardWedgeScannerListener(ShowContainer showContainer) {
        this.showContainer = showContainer;
    }

    @Override
    public void scan(String id) {
        // Parsed before the show check and outside the thread, so non-numeric input throws
        // NumberFormatException to the caller; leading zeros are lost, e.g. "00012345" becomes
        // 12345.
        final long ticketID = Long.valueOf(id).longValue();

        // Do nothing if there is no show available
        if (showContainer.getSelectedShow() == null) {
            // No lookup, no loading page and no dialog are shown when no show is selected.
            return;
        }

        // Database calls and dialogs run on this new thread, so the code calling scan returns at
        // once; each scan gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Start the loading page
                    LoadingPage.getInstance().showLoading("Henter billett");

                    // Create the post SQL based on if the partner is the DX customer
                    StringBuffer showConstraint;
                    String sql;
                    // Partners where isDxCustomer holds filter by the shows' arr_nr and use the
                    // query with inner receipt joins; others filter by show ID and use left joins.
                    if (showContainer.getSelectedShow().isDxCustomer()) {
                        // Builds an IN list from the selected shows, e.g. arr numbers 12 and 15
                        // give "and ixshow.arr_nr in (12,15)".
                        showConstraint = new StringBuffer("and ixshow.arr_nr in (");

                        List<Show> shows = showContainer.getSelectedShows();
                        for (int i = 0; i < shows.size(); i++) {
                            Show show = shows.get(i);
                            showConstraint.append(show.getArrnr());

                            // Adds a comma only between items, so the list does not end with a
                            // trailing comma.
                            if (i < shows.size() - 1) {
                                showConstraint.append(",");
                            }
                        }

                        showConstraint.append(")");

                        // Prices are matched through stdprice_id and arr_nr_dx, and ebreceipt is
                        // inner-joined by arr_nr and ebreceipt_id, so only tickets with a receipt
                        // row are found; info_bsalg is selected as an empty literal because
                        // ixshow_sale is not joined here. The two placeholders take the partner ID
                        // and then the scanned ticket_id.
                        sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, " +
                                "ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  " +
                                "ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
                                "'' as info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, " +
                                "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
                                "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " +
                                "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                                "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                                "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                                "ixshow_tickets.purchase_item_id, ixshow_tickets.transaksjons_id, " +
                                "ixshow_tickets.row, ixshow_tickets.seat, " +
                                "Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
                                "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
                                "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                                "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id " +
                                "from ixshow, ixshow_prices, ixpartner, " +
                                "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                "left join Seksjon on Sete.seksjon_id = Seksjon.id) ," +
                                "ebreceipt " +
                                "where ixshow_tickets.p_id = ixpartner.partner_id " +
                                "and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id " +
                                "and ixshow_prices.arr_nr_dx = ebreceipt.arr_nr " +
                                "and ixshow_prices.partner_id = ixshow_tickets.p_id " +
                                "and ebreceipt.arr_nr = ixshow.arr_nr " +
                                "and ebreceipt.id = ixshow_tickets.ebreceipt_id " +
                                "and ixshow_tickets.p_id = ixshow.p_id " +
                                " and ixshow_tickets.p_id = ?" +
                                " and ixshow_tickets.ticket_id = ? " + showConstraint.toString();
                    } else {
                        // Same list-building as the other branch, but on ixshow_tickets.show_id
                        // with each show's show ID, e.g. "and ixshow_tickets.show_id in (7,9)".
                        showConstraint = new StringBuffer("and ixshow_tickets.show_id in (");

                        List<Show> shows = showContainer.getSelectedShows();
                        for (int i = 0; i < shows.size(); i++) {
                            Show show = shows.get(i);
                            showConstraint.append(show.getShowID());
                            if (i < shows.size() - 1) {
                                showConstraint.append(",");
                            }
                        }
                        showConstraint.append(")");
                    // Tickets link to shows by frs_id and to prices by price_id; ixshow_sale and
                    // ebreceipt are left-joined, so tickets without sale info or a receipt still
                    // match, with those columns null.
                    sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, " +
                            "ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  " +
                            "ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
                            "ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, " +
                            "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
                            "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " +
                            "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                            "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                            "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                            "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                            "ixshow_tickets.transaksjons_id, " +
                            "ixshow_tickets.row, ixshow_tickets.seat, " +
                            "Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
                            "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
                            "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                            "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                            "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id " +
                            "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
                            "ixshow_prices, ixpartner, " +
                            "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                            "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                            "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                            "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                            "where ixshow_tickets.p_id = ixpartner.partner_id " +
                            "and ixshow_tickets.show_id = ixshow.frs_id " +
                            "and ixshow_tickets.price_id = ixshow_prices.price_id " +
                            " and ixshow_tickets.p_id = ?" +
                            " and ixshow_tickets.ticket_id = ? " + showConstraint.toString();
                    }

                    // Load the tickets
                    List<TicketVar> tickets = DataObject.load(TicketVar.class, sql,
                            Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()),
                            Long.valueOf(ticketID));

                    // Check for tickets based on the full ticket_id. If it does not exist, alter the ticket ID and test it again.
                    if (tickets.size() == 0) {
                        // The fallback removes the final digit and treats the rest as the row id,
                        // e.g. scan 12345678 is searched as id 1234567; a single-digit scan leaves
                        // an empty string, which Long.valueOf rejects with NumberFormatException.
                        String strTicketId = String.valueOf(ticketID);
                        strTicketId = strTicketId.substring(0, strTicketId.length() - 1);

                        // The fallback always uses the non-DX query shape, whichever branch ran
                        // above, and appends that branch's showConstraint; an arr_nr constraint
                        // still works here because ixshow is in the FROM clause.
                        sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, " +
                                "ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  " +
                                "ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
                                "ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, " +
                                "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
                                "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " +
                                "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                                "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                                "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                                "ixshow_tickets.transaksjons_id, " +
                                "ixshow_tickets.row, ixshow_tickets.seat, " +
                                "Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
                                "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
                                "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                                "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id " +
                                "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
                                "ixshow_prices, ixpartner, " +
                                "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                                "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                                "where ixshow_tickets.p_id = ixpartner.partner_id " +
                                "and ixshow_tickets.show_id = ixshow.frs_id " +
                                "and ixshow_tickets.price_id = ixshow_prices.price_id " +
                                " and ixshow_tickets.p_id = ?" +
                                " and ixshow_tickets.id = ? " + showConstraint.toString();

                        // Placeholders are the partner ID and the shortened number, bound in that
                        // order to p_id and id.
                        tickets = DataObject.load(TicketVar.class, sql,
                                Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()),
                                Long.valueOf(strTicketId));
                    }

                    // Test the ticket
                    if (tickets.size() == 0) {
                        // The message shows the number as parsed, without leading zeros, not the
                        // shortened one tried in the fallback.
                        GuiUtil.showError("Kunne ikke finne billett " + ticketID, "Ingen billett");
                    } else {
                        // When several rows match, only the first is checked and possibly marked
                        // used.
                        TicketVar ticket = tickets.get(0);

                        // Show an error if the ticket already is used
                        if (ticket.isUsed()) {
                            // The used check comes before the annulled check, so a ticket that is
                            // both used and annulled is reported as used; the message adds the
                            // time of use when it is recorded.
                            Toolkit.getDefaultToolkit().beep();
                            new ErrorDialog("Billett registrert", "Billett " + TextUtil.format(ticketID, '0', 8) +
                                    (ticket.getUsedDateTime() == null ? " er allerede registrert" :
                                            " <b>ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime()) + "</b>"), ticket);
                        }

                        // Show an error if the ticket is annulled
                        else if (ticket.getStatus().equals("A") || ticket.getAntall() < 0) {
                            // A ticket counts as annulled when its status is "A" or its count is
                            // negative; unlike the used case, no beep is given.
                            new ErrorDialog("Billett annullert", "Billett " +
                                    TextUtil.format(ticketID, '0', 8) + " <b>er annullert</b>", ticket);
                        } else {
                            // fast-scan defaults to true, so without the setting tickets are
                            // accepted without asking; when it is false, choosing No or closing
                            // the dialog returns without saving, and the finally block still
                            // disposes the loading page.
                            if (!Settings.getInstance().getValueAsBoolean("fast-scan", true)) {
                                // Display a confirmation message. Let the user determine if the ticket should be set to "used"
                                if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), generateText(ticket),
                                        "Slipp inn?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            }

                            // Here the beep marks an accepted ticket; it comes before the save, so
                            // it sounds even if saving then fails.
                            Toolkit.getDefaultToolkit().beep();

                            // Set the ticket as used
                            ticket.setUsed(true);
                            // Persists the used flag, so a later scan of the same ticket takes the
                            // already-registered branch; a DatabaseException from this save is
                            // reported by the catch below.
                            ticket.save();
                        }
                    }
                } catch (DatabaseException e) {
                    // Only database failures are caught here; other exceptions, such as a failed
                    // number parse, end the thread after the finally block runs.
                    MainFrame.showError(e.getMessage(), "Kunne ikke finne billett", e);
                } finally {
                    // Finish the loading dialog
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Builds the HTML confirmation text from the ticket count, the show, and a warning line added
     * only when the ticket has been printed before; the opening html tag is written here and the
     * closing tag is in both branches of s, e.g. count 2 with 1 prior print adds a second line
     * that names 1 print before the closing tag.
     */
    private String generateText(TicketVar ticket) {
        int timesPrinted = ticket.getTimesPrinted();
        String s = timesPrinted > 0 ? "<br>MERK: Billetten er skrevet ut " + timesPrinted + " " + TextUtil.multi("gang", timesPrinted) + " tidligere</html>" : "</html>";
        return "<html>Fant " + ticket.getAntall() + " " + TextUtil.multi("billett", ticket.getAntall()) + " til " + ticket.getShow() + s;
    }

    /**
     * An error message box whose constructor builds and shows the dialog; createDialog returns a
     * modal dialog, so the scan thread waits at setVisible until the user closes it.
     */
    private class ErrorDialog extends JOptionPane {
        public ErrorDialog(String title, String message, TicketVar ticket) throws HeadlessException {
            setOptions(new Object[]{"OK"});
            setMessageType(JOptionPane.ERROR_MESSAGE);

            // The dialog is created before the message panel so the link handler can use it as
            // owner of the details window.
            JDialog dialog = createDialog(GuiUtil.getMainFrame(), title);

            HtmlPanel messagePanel = new HtmlPanel();
            messagePanel.setOpaque(false);
            // The action name "details" must match the href in the message text below; activating
            // the link opens a search result dialog for the ticket's billett ID.
            messagePanel.registerAction("details", new LinkListener() {
                @Override
                public void activated(String name, String... params) {
                    SearchEbillettResultDialog dialog1 = new SearchEbillettResultDialog(dialog, ticket.getBillettID());
                    dialog1.display();
                }

                @Override
                public String getDescription(String[] params) {
                    return "Se detaljer";
                }
            });
            // The caller's message, which may hold its own HTML tags, is placed inside the body
            // before the link sentence.
            messagePanel.setText(String.format("<html><body>%s. Trykk <a href=\"details\">Her</a> for flere detaljer.", message));
            setMessage(messagePanel);

            // Packing after setMessage sizes the dialog to the HTML panel rather than to the
            // default option pane content.
            dialog.pack();

            // Centering is done after pack so it uses the final size.
            GuiUtil.center(dialog);
            dialog.setVisible(true);
        }
    }
}
