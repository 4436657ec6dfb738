package com.dx.hentomat;

import com.dx.common.Settings;
import com.dx.common.SmoothLabel;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Opphenting: et kort dras, betalte og ikke utskrevne eBilletter for kortet finnes og skrives ut
 */
public class HentomatWedgeListener implements WedgeScannerListener {
    /** Kortnummeret til adminkortet, som viser adminsiden i stedet for å hente billetter */
    public static final String ADMIN_CARD_SETTING = "hentomat-admin-kort";
    /**
     * find() takes the first run of digits, and the quantifier is greedy. With
     * "%B4111111111111111^..." the result is "4111111111111111", and a longer run is cut to 19
     * digits.
     */
    private static final Pattern CARD_NUMBER = Pattern.compile("\\d{12,19}");
    /**
     * This is the time in milliseconds before the waiting text comes back, so 8000 is 8 seconds.
     */
    private static final long MESSAGE_TIME = 8000;

    /**
     * The only parameter is the like pattern from getCardPattern. Rows need ebreceipt.t_status 23,
     * a show dated today or later, antall above zero, no status, and times_printed null or 0. A
     * ticket counts as printed once times_printed is raised, and then it drops out.
     */
    public static final String TICKET_SQL = "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id "
            + " and ebreceipt.t_status = 23 and ebreceipt.c_no like ? and ixshow.dato >= date(now()) and ixshow_tickets.antall > 0 and ixshow_tickets.status is null and (ixshow_tickets.times_printed is null or ixshow_tickets.times_printed = 0)";

    private SmoothLabel lblStatus;
    private Hentomat hentomat;
    private boolean busy = false;

    public HentomatWedgeListener(SmoothLabel lblStatus, Hentomat hentomat) {
        this.lblStatus = lblStatus;
        this.hentomat = hentomat;
    }

    // Kortnummeret på stripen (spor 1 "%B<nr>^..." eller spor 2 ";<nr>=..."), null om det ikke finnes
    public static String getCardNumber(String swiped) {
        if (swiped == null)
            return null;
        Matcher matcher = CARD_NUMBER.matcher(swiped);
        return matcher.find() ? matcher.group() : null;
    }

    // Kortnummer slik ebreceipt.c_no lagrer det: 6 første og 4 siste siffer
    public static String getCardPattern(String cardNumber) {
        // This needs at least 10 digits, which the 12-digit minimum in getCardNumber ensures. For
        // example, 4111111111111111 gives "411111%1111".
        return cardNumber.substring(0, 6) + "%" + cardNumber.substring(cardNumber.length() - 4);
    }

    // Betalte, ikke utskrevne billetter til dagens og senere forestillinger for kortet
    public static List<TicketVar> findTickets(String cardNumber) throws DatabaseException {
        return DataObject.load(TicketVar.class, TICKET_SQL, getCardPattern(cardNumber));
    }

    public void scan(String swiped) {
        final String cardNumber = getCardNumber(swiped);
        if (cardNumber == null) {
            showMessage("Kortet kunne ikke leses. Prøv igjen.");
            return;
        }
        // The admin card is checked before the busy flag, so it opens the admin page even while a
        // print is running.
        String adminCard = Settings.getInstance().getValue(ADMIN_CARD_SETTING, null);
        if (adminCard != null && adminCard.equals(cardNumber)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    hentomat.show(Hentomat.ADMIN);
                }
            });
            return;
        }
        // The flag is tested and set under one lock, so two quick swipes cannot both start a
        // print. A swipe that arrives while busy is dropped with no message.
        synchronized (this) {
            // Ett kort om gangen
            if (busy)
                return;
            busy = true;
        }
        setStatus("Henter billetter...");
        // The lookup and printing run off the event thread. Label changes go back through
        // setStatus.
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<TicketVar> tickets = findTickets(cardNumber);
                    if (tickets.size() == 0) {
                        showMessage("Fant ingen billetter for dette kortet");
                        // This return still passes through finally, so busy is cleared.
                        return;
                    }
                    // The plural suffix gives "1 billett" and "3 billetter".
                    setStatus(String.format("Skriver ut %d billett%s...", tickets.size(), tickets.size() == 1 ? "" : "er"));
                    // Printing comes before times_printed is updated. If print throws, no ticket
                    // is marked and the same tickets are found on the next swipe.
                    PrinterManager.getInstance().getPrinter().print(tickets);
                    for (int i = 0; i < tickets.size(); i++) {
                        TicketVar ticket = tickets.get(i);
                        // Each ticket is saved after its count is raised. This is what keeps it
                        // out of TICKET_SQL on later swipes.
                        ticket.updateTimesPrinted();
                        ticket.save();
                    }
                    showMessage(String.format("<html><body>%d billett%s skrevet ut.<br>Ta billettene fra skriveren.</body></html>", tickets.size(), tickets.size() == 1 ? "" : "er"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("<html><body>Feil under utskrift.<br>Kontakt billettkontoret.</body></html>");
                } finally {
                    // This locks the listener, not the Runnable, to match the lock in scan.
                    synchronized (HentomatWedgeListener.this) {
                        busy = false;
                    }
                }
            }
        }).start();
    }

    private void setStatus(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                lblStatus.setText(text);
            }
        });
    }

    // Viser meldingen en stund, og så venteteksten igjen om ingen ny melding har kommet
    private void showMessage(final String text) {
        setStatus(text);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the label is still checked below.
                    Thread.sleep(MESSAGE_TIME);
                } catch (InterruptedException e) {
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Only the text this call set is replaced, so a newer message or status
                        // stays on screen.
                        if (text.equals(lblStatus.getText()))
                            lblStatus.setText(ReloadAction.WAITING);
                    }
                });
            }
        }).start();
    }
}
