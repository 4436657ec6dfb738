/*
 * HTML panel that renders e-ticket receipts or tickets by parsing template files, and reacts to
 * named links. The constructor registers five link actions: refund, link, showticket, printtickets
 * and showtransaction. It then adds the panel itself as the context named "this", next to public
 * getters and helpers that turn null into empty text. showReceipts and showTickets store their
 * list before parsing the matching template, so the data is in place when rendering starts. The
 * link action puts a ticket URL on the system clipboard with this panel as owner.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchEbillettResult extends HtmlPanel implements ClipboardOwner {

    private List<Ebreceipt> receipts;
    /**
     * Date and time formats use the default locale's SHORT style and are created for each panel.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private List<Ticket> tickets;

    public SearchEbillettResult() {
        // Refund asks for a reason. Only a non-null, non-empty reason leads on: a warning is
        // shown, then a mail draft is opened whose body names the reason and args[0].
        registerAction("refund", new LinkListener() {

            public void activated(String name, String... args) {
                SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Årsak for refusjon", "Vennligst oppgi årsak til ønsket refusjon");
                String input = dialog.getInput();
                if (input != null && input.length() > 0) {
                    String text = "Følgende billetter ønskes annulert på grunn av " + input + ": " + args[0];
                    // This only shows a warning before the mail client opens; nothing in this
                    // method cancels tickets itself.
                    MainFrame.showInfo("<html><body>NB!! Disse billettene vil bli annulert og ugyldiggjort.</b></body></html>", "Klar for refusjon");
                    try {
                        Util.openMailClient("support@ticketing.example", "Refusjon av billetter", text);
                    } catch (IOException e1) {
                        // A failure to start the mail client is shown to the user and not
                        // rethrown.
                        MainFrame.showError(e1);
                    }
                }
                
            }

            public String getDescription(String[] args) {
                return "Send melding om refusjon";
            }
        });
        
        // Link appends args[0], args[1] and args[2], in that order, as the three query values of a
        // ticket URL, then copies the URL.
        registerAction("link", new LinkListener() {

            public void activated(String name, String... args) {
                StringBuffer buffer = new StringBuffer("https://pay.ticketing.example/eb_ticket.php?ccbn=");
                buffer.append(args[0]).append("&ssid=").append(args[1]).append("&utref=").append(args[2]);
                String link = buffer.toString();
                // This panel becomes the clipboard owner. lostOwnership is empty, so it is not
                // affected when another owner takes the clipboard.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), SearchEbillettResult.this);
                MainFrame.showInfo("Link til ebillett er lagt på clipboard og kan limes inn i epost", "Link kopiert");
            }

            public String getDescription(String[] args) {
                return "Kopier link til billett";
            }
            
        });
        
        // Showticket lists the tickets of receipt args[0], keeping only rows whose quantity is
        // above zero.
        registerAction("showticket", new LinkListener() {

            public void activated(String name, String... args) {
                try {
                    // The left joins keep tickets that have no seat, group or reservation. For the
                    // seller and for the ticket referenced by ref_id (i2), the web user's full
                    // name is used when such a row exists, otherwise the legacy username. The sale
                    // time of i2 is reported as the annulment time. A non-numeric args[0] throws
                    // NumberFormatException, which this catch does not cover.
                    showTickets(DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, " +
                            "ixshow.heading as partner, " +
                            "Sete.number as sete, " +
                            "Sete.id as seat_id, " +
                            "Sete.description as sdesc, " +
                            "i1.status, " +
                            "ixshow.salversjon_id, " +
                            "Seatgroup.name as gruppe, " +
                            "if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
                            "if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
                            "i1.date_time_sold as solgt, " +
                            "ixshow.dato as dato, " +
                            "reservasjon.res_nr, " +
                            "ixshow.kl as kl, " +
                            "ebreceipt.id as ebreceiptid, " +
                            "i1.antall as antall, " +
                            "ixshow_prices.text as kategori, " +
                            "i1.times_printed as times_printed, " +
                            "i1.price, " +
                            "i1.id, " +
                            "i1.ticket_id as bid, " +
                            "i1.c_no as cc, " +
                            "ebreceipt.mailadr as epost, " +
                            "i1.used as used, " +
                            "i1.used_date_time as used_date_time, " +
                            "i2.date_time_sold as annulled_date_time, " +
                            "i1.used_by as used_by, " +
                            "i1.person_id " +
                            "from (((((((" +
                            "ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) " +
                            "left join ixusers on i1.user_id = ixusers.user_id) " +
                            "left join Sete on i1.sete_id = Sete.id) " +
                            "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                            "left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
                            "left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
                            "left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " + 
                            "left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " + 
                            "left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
                            "left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id" +
                            ", ixshow, ixshow_prices where " +
                            "i1.show_id = ixshow.frs_id " +
                            "and i1.price_id = ixshow_prices.price_id " +
                            "and i1.antall > 0 " +
                            "and ebreceipt.id = ?", Long.valueOf(args[0])));                    
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }                
            }

            public String getDescription(String[] args) {
                return "Vis billettene i denne transaksjonen";
            }
        });

        // Printtickets runs on its own thread so the loading page can show while the query, the
        // saves and the printing run. The finally block closes the loading page on every path.
        registerAction("printtickets", new LinkListener() {

            public void activated(String name, String... args) {
                new Thread(new Runnable() {
                    public void run() {
                        LoadingPage.getInstance().showLoading("Henter billetter");
                        try {
                            // Inner joins on partner, show and price mean a ticket lacking any of
                            // these is not loaded.
                            List<TicketVar> tickets = DataObject.load(TicketVar.class, 
                                    "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, " +
                                    "ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
                                    "ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, " +
                                    "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, " +
                                    "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, " +
                                    "ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                    "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
                                    "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, " +
                                    "Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, " +
                                    "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, " +
                                    "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id " +
                                    "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets " +
                                    "left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                    "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                    "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                                    "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                                    "where ixshow_tickets.p_id = ixpartner.partner_id " +
                                    "and ixshow_tickets.show_id = ixshow.frs_id " +
                                    "and ixshow_tickets.price_id = ixshow_prices.price_id  " + 
                                    "and ebreceipt_id = ?", Long.valueOf(args[0]));
                            // Each ticket's print counter is updated and saved one at a time
                            // before printing. An exception in any save leaves the loop and skips
                            // print.
                            if (tickets.size() > 0) {
                                for (int i = 0; i < tickets.size(); i++) {
                                    TicketVar ticketVar = tickets.get(i);
                                    ticketVar.updateTimesPrinted();
                                    ticketVar.save();
                                }                            
                                PrinterManager.getInstance().getPrinter().print(tickets);
                            } else {
                                // An empty result prints nothing and only warns the user.
                                MainFrame.showWarning("Kunne ikke finne noen billetter", "Ingen billetter");
                            }
                        } catch (Exception e) {
                            // Catches every Exception, so a non-numeric id or a printer failure is
                            // also shown to the user.
                            MainFrame.showError(e);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }                        
                    }
                }).start();
            }

            public String getDescription(String[] args) {
                return "Skriv ut disse billettene";
            }
            
        });

        // Showtransaction loads the receipt with id args[0] and renders it with the receipt
        // template.
        registerAction("showtransaction", new LinkListener() {

            public void activated(String name, String... args) {
                try {
                    showReceipts(DataObject.load(Ebreceipt.class, "select  * from ebreceipt where id = ?", Long.valueOf(args[0])));
                } catch (DatabaseException e) {
                    MainFrame.showError(e);
                }
            }

            public String getDescription(String[] args) {
                return "Vis transaksjon for denne billetten";
            }
        });
        
        // Adds this panel as the parser context named "this", after all link actions are
        // registered.
        addContext("this", this);
    }
    
    /**
     * Replaces only the receipt list; a ticket list set by an earlier showTickets stays as it was.
     */
    public void showReceipts (List<Ebreceipt> receipts) {
        this.receipts = receipts;
        showFile("viewreceipts.vlc");
        
    }
    
    /**
     * Null becomes an empty string and any other value is returned unchanged, so get(null) is ""
     * and get(5) is 5.
     */
    public Object get (Object value) {
        return value == null ? "" : value;
    }
    
    private void showFile (String file) {
        try {
            // The template is looked up under the path TextUtil.getPath gives for this panel. A
            // read failure is shown as an error and is not rethrown.
            parse(TextUtil.getPath(this) + '/' + file);
        } catch (IOException e) {
            MainFrame.showError(e);
        }
    }
    
    public void showTickets (List<Ticket> tickets) {
        this.tickets = tickets;
        showFile("viewtickets.vlc");
    }
    
    public List<Ticket> getTickets () {
        return tickets;
    }
    
    public List<Ebreceipt> getReceipts () {
        return receipts;
    }
    
    /**
     * Null dates render as an empty string instead of throwing.
     */
    public String formatDate (Date d) {
        return d == null ? "" : dateFormat.format(d);
    }
    
    public String formatTime (Date d) {
        return d == null ? "" : timeFormat.format(d);
    }

    public String format(Double price) {
        return TextUtil.format(price);
    }

    /**
     * Required by ClipboardOwner; nothing has to be released when another owner takes the
     * clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
    
    
}
