/*
 * Runs as a named thread that, while connected, blocks until an NFC card is present, reads ticket
 * ids from it and prints the matching tickets behind a loading page. printTickets loads TicketVar
 * rows for those ids, sends them to the PrinterManager's printer, then raises and saves each
 * ticket's print count. As a ConnectionListener, disconnect clears the flag that keeps the loop
 * running.
 */
package com.dx.ebillett.nfc;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.nfc.Card;
import com.dx.nfc.Reader;

import java.util.List;

public class NfcReader extends Thread implements ConnectionListener {
  private Reader reader;
  private boolean connected = false;
  private KeyboardHidScanner scanner;

  public NfcReader(KeyboardHidScanner scanner) {
    super("NfcReader");
    this.scanner = scanner;
  }

  /**
   * The flag is checked only at the top of each pass, so the loop stops only after the current
   * waitForCard call returns. Any Throwable is shown in a dialog and the loop goes on, so one bad
   * card does not end the thread.
   */
  public void run() {
    while (connected) {
      try {
        Card card = reader.waitForCard();
        if (card != null) {
          long[] tickets = reader.getTicketIDs();
          if (tickets.length > 0) {
            try {
              LoadingPage.getInstance().showLoading("Skriver ut billetter");
              printTickets(tickets);
            } finally {
              LoadingPage.getInstance().dispose();
            }
          } else {
            MainFrame.showError("Kunne ikke finne  billetter", "Ingen billetter");
          }
        }
      } catch (Throwable t) {
        MainFrame.showError(t.getMessage(), "Feil under lesing", t);
      }
    }
  }

  /**
   * Builds an SQL in-list: for ids {5, 8} the loop appends "5", then ", ", then "8", and the final
   * text is "(5, 8)". No separator follows the last id.
   */
  private void printTickets(long[] tickets) throws Exception {
    StringBuffer constraints = new StringBuffer("(");
    for (int i = 0; i < tickets.length; i++) {
      long ticket = tickets[i];
      constraints.append(ticket);
      if (i < tickets.length - 1) {
        constraints.append(", ");
      }
    }
    constraints.append(")");

    // Tables listed with commas are matched through the where clause, so each ticket must have its
    // partner, show and price. The left joins keep tickets that have no seat, section, seat group,
    // sale info or receipt.
    List<TicketVar> list = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id in " + constraints.toString());
    if (list.size() > 0) {
      // All tickets are printed before any count is updated, so a print failure leaves every count
      // unchanged. A failing save partway through leaves the earlier tickets already saved.
      PrinterManager.getInstance().getPrinter().print(list);
      for (int i = 0; i < list.size(); i++) {
        TicketVar ticketVar = list.get(i);
        ticketVar.updateTimesPrinted();
        ticketVar.save();
      }
    } else {
      MainFrame.showError("Kunne ikke finne billetter " + constraints, "Ingen billetter");
    }
  }

  public void connect() throws Exception {
  }

  public void disconnect() {
    connected = false;
  }

  public String getDescription() {
    return null;
  }

  public static void main(String[] args) {
    new NfcReader(null);
  }
}
