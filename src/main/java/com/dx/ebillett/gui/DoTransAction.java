/*
 * Completes a sale of the current transaction. It runs on a background thread while holding
 * TransactionManager.mutex and shows the loading page. Availability is checked first; if it
 * passes, the transaction is committed and its tickets are either printed or marked used, and any
 * failure triggers a rollback. Shows are always reloaded afterwards. The action listens to
 * TransactionManager events, so it is enabled only while the current selection can be sold and is
 * disabled again after a reset or a completed sale.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryChangeEvent;
import com.dx.ebillett.models.CategoryChangeListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class DoTransAction extends GenericAction implements CategoryChangeListener, TransactionListener {
    public DoTransAction() {
        super("Selg", "Gjennomfør salg",
                null,
                "control K");        
        
        TransactionManager transactionCache = TransactionManager.getInstance();
        
        transactionCache.addCategoryChangeListener(this);
        transactionCache.addTransactionListener(this);
        
        // Starts disabled; only a later categoryChanged call can enable it.
        setEnabled(false);
    }
    
    public void actionPerformed(ActionEvent e) {
        // The work runs off the event thread so the loading page can show progress during database
        // and printer calls.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Other code that locks the same mutex waits until this whole sale is done,
                // including the reload in the finally block, so repeated clicks run one sale after
                // another.
                synchronized (TransactionManager.mutex) {
                    LoadingPage loadingPage = LoadingPage.getInstance();
                    try {
                        loadingPage.showLoading("Gjennomfører kjøp");
                        
                        Transaction t = TransactionManager.getInstance().getCurrentTransaction();
                        // A null result means the sale can go ahead; otherwise the list holds the
                        // messages that are shown to the user below.
                        List<String> messages = t.checkAvailability();
                        
                        if (messages == null) {
                            try {
                                List<TicketVar> tickets = t.commit();
                                
                                // When the boolean setting dorsalg is true (it defaults to false),
                                // nothing is printed: each committed ticket is marked used and
                                // saved instead.
                                if (Settings.getInstance().getValueAsBoolean("dorsalg", false)) {
                                    for (int i = 0; i < tickets.size(); i++) {
                                        TicketVar ticketVar = tickets.get(i);
                                        ticketVar.setUsed(true);
                                        ticketVar.save();
                                    }
                                }
                                else {
                                    PrinterManager.getInstance().getPrinter().print(tickets);    
                                }
                                
                                // This is reached only after printing or marking succeeded; it
                                // fires transactionCompleted on listeners, which disables this
                                // action.
                                TransactionManager.getInstance().transactionCompleted();
                            }
                            catch (Exception e) {
                                // Any failure after commit, including a failed save, is described
                                // by the printer manager's error formatter and then rolled back.
                                MainFrame.showError(PrinterManager.getInstance().createErrorMessage(e), "Feil under utskrift", e);
                                
                                // A PrintException reports which tickets never printed, so only
                                // those are rolled back and the printed ones stay sold; any other
                                // exception rolls back the whole transaction.
                                if (e instanceof PrintException) {
                                    t.rollback(((PrintException)e).getNotPrinted());
                                }
                                else {
                                    t.rollback();
                                }
                            }
                        }
                        else {
                            // The messages are joined with <br> inside HTML so the dialog shows
                            // one per line; for ["A", "B"] the text is
                            // <html><body>A<br>B</body></html>, with no trailing break.
                            StringBuffer buffer = new StringBuffer("<html><body>");
                            
                            for (int i = 0; i < messages.size(); i++) {
                                buffer.append(messages.get(i));
                                
                                if (i < messages.size() -1) {
                                    buffer.append("<br>");
                                }
                            }
                            
                            buffer.append("</body></html>");
                            
                            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), buffer.toString(), "Kunne ikke gjennmoføre kjøp", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    catch (Exception e) {
                        // Failures outside the commit block, such as from checkAvailability, roll
                        // back the current transaction; if that rollback itself fails, it is
                        // reported as a separate error.
                        try {
                            MainFrame.showError(e.getMessage(), "Feil under transaksjon", e);
                            e.printStackTrace();
                            TransactionManager.getInstance().getCurrentTransaction().rollback();
                        }
                        catch (DatabaseException e1) {
                            MainFrame.showError(e1.getMessage(), "Kunne ikke rulle tilbake", e1);
                        }
                    }
                    finally {
                        // Runs after success, an availability failure or an error alike, so the
                        // show data is refreshed; a reload error is reported but does not stop the
                        // loading page from being disposed.
                        try {
                            loadingPage.setText("Oppfrisker innhold");
                            InternalModel.getInstance().reloadShows();
                        }
                        catch (DatabaseException e) {
                            MainFrame.showError(e.getMessage(), "Feil under oppfrisking", e);
                        }
                        
                        loadingPage.dispose();
                    }
                }
            }
        } );
        
        t.start();
    }
    
    public void categoryChanged(CategoryChangeEvent event) {
        Category cat = (Category)event.getSource();
        
        // The enabled state is recomputed from manager totals whatever category changed: for
        // example, 3 tickets within limits enables the action, while 0 tickets, an oversold state
        // or a below-minimum state disables it.
        if (TransactionManager.getInstance().isOverSold() || TransactionManager.getInstance().isBelowMinimum()) {
            setEnabled(false);    
        }
        else {
            setEnabled(TransactionManager.getInstance().getTotalTickets() > 0);
        }
    }

    public void transactionReset() {
        setEnabled(false);
    }
    
    public void transactionCompleted() {
        setEnabled(false);
    }    
    
    /**
     * A rollback of the previous transaction leaves the enabled state unchanged.
     */
    public void lastTransactionRolledBack() {
        
    }
}
