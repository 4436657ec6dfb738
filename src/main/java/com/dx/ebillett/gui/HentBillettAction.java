/*
 * Retrieves tickets sold on the web. It asks for the last four card digits or a reference number,
 * finds matching receipts on a background thread, and lists them in a SoldTicketsDialog. From that
 * dialog, HentAction prints the chosen tickets, and updatePrinted then records the print in the
 * database.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.List;

public class HentBillettAction extends GenericAction {
    public HentBillettAction() {
        super("Hent eBillett", "Billett fra web-salg", ImageLoader.loadImageIcon("dx", "kjop.png"), "control E");
    }

    public void actionPerformed(ActionEvent e) {
        SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kredittkortnummer", "Oppgi 4 siste siffer i kredittkortnummer eller referansenummer");
        final String input = inputDialog.getInput();

        // A null or empty input does nothing.
        if (input != null && input.length() > 0) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Henter opp billetter");

                        List<Ebreceipt> receipts = null;
                        
                        // Input longer than four characters is read as a hexadecimal receipt id,
                        // so "1A2B3" looks up id 107187; a string that is not hex makes
                        // Long.valueOf throw NumberFormatException, which is shown as an error.
                        if (input.length() > 4) {
                            receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = " + Long.valueOf(input, 16));
                        }

                        // An input of four characters or fewer, or a reference with no matching
                        // id, falls through to the card-number search.
                        if (receipts == null || receipts.size() == 0) {
                            // This matches receipts with status 23 for the logged-in partner whose
                            // show date is today or later and whose c_no ends with the input,
                            // since the pattern is "%" + input; for example, "1234" matches any
                            // c_no ending in 1234.
                            receipts = DataObject.load(Ebreceipt.class, "select ebreceipt.* from ebreceipt, ixshow where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? and ebreceipt.frs_id = ixshow.frs_id and ixshow.dato >= date(now()) and c_no like ?",
                                                       Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), "%" + input);
                        }

                        if (receipts == null || receipts.size() == 0) {
                            MainFrame.showInfo("Ingen billetter", "Ingen billetter funnet");
                        }
                        else {
                            new SoldTicketsDialog(new HentAction(), receipts);
                        }
                    }
                    catch (DatabaseException e) {
                        MainFrame.showError(e.getMessage(), "Feil under henting av billetter", e);
                    }
                    catch (NumberFormatException e) {
                        MainFrame.showError(input + " er ikke et gyldig referansenummer", "Ugyldig referansenummer", e);
                    }
                    finally {
                        // The loading page is disposed whatever the outcome, including parse and
                        // database errors.
                        LoadingPage.getInstance().dispose();
                    }
                }
            } );

            t.start();
        }
    }

    /**
     * Increments and saves the print count of each ticket on its own thread; at the first
     * DatabaseException the loop stops, and tickets saved before it keep their new count.
     */
    private void updatePrinted(final List<TicketVar> tickets) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                LoadingPage.getInstance().showLoading("Oppdaterer database");
                
                try {
                    for (int i = 0; i < tickets.size(); i++) {
                        TicketVar ticket = tickets.get(i);
                        ticket.updateTimesPrinted();
                        ticket.save();
                    }
                }
                catch (DatabaseException e) {
                    MainFrame.showError(e.getMessage(), "Feil under oppdatering", e);
                }
                finally {
                    LoadingPage.getInstance().dispose();        
                }
            }
        } );
        
        t.start();
    }

    private class HentAction extends SoldTicketAction {
        public HentAction() {
            super("Skriv ut");
        }
        
        /**
         * Each ticket printed before raises its own warning, but printing still goes ahead; if
         * print throws, updatePrinted is never reached and the counts stay unchanged.
         */
        public void doIt(List<TicketVar> tickets) throws Exception {
            for (int i = 0; i < tickets.size(); i++) {
                TicketVar ticketVar = tickets.get(i);
                
                if (ticketVar.getTimesPrinted() > 0) {
                    MainFrame.showWarning("Billetter er skrevet ut " + ticketVar.getTimesPrinted() + " tidligere", "Skrevet ut tidligere");
                }
            }
            
            PrinterManager.getInstance().getPrinter().print(tickets);
            
            updatePrinted(tickets);
        }
    }
}
