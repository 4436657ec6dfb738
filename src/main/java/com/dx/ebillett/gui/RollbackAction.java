/*
 * Undoes the most recent sale. After a confirmation it returns every ticket of
 * TransactionManager's last transaction, marks that transaction rolled back, logs it and reloads
 * the shows. Its enabled state follows events: a completed transaction switches it on, and a
 * rollback or a new connection switches it off.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Reference;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.Transaction;
import com.dx.ebillett.models.TransactionListener;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class RollbackAction extends GenericAction implements TransactionListener, ConnectionListener {

    public RollbackAction() {
        super("Angre siste", "Angre forrige kjøp", null, "control shift K");
        TransactionManager.getInstance().addTransactionListener(this);
        setEnabled(false);
        Connection.getInstance().addConnectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig angre siste transaksjon?", "Angre Siste", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            new Thread(new Runnable() {
                public void run() {
                    // Holds TransactionManager.mutex for the whole undo so it cannot interleave
                    // with other code locking the same object.
                    synchronized (TransactionManager.mutex) {
                        LoadingPage loadingPage = LoadingPage.getInstance();
                        try {
                            Transaction transaction = TransactionManager.getInstance().getLastTransaction();
                            List<TicketVar> tickets = transaction.getTickets();
                            loadingPage.showLoading("Angrer forrige");
                            ArrayList<Long> toReturn = new ArrayList<Long>();
                            for (int i = 0; i < tickets.size(); i++) {
                                TicketVar ticketVar = tickets.get(i);
                                // Collects the ticket ids of the last transaction as Longs for
                                // returnTickets.
                                toReturn.add(ticketVar.getBillettID());
                            }
                            // Tickets are returned before the transaction is marked rolled back; a
                            // DatabaseException here skips the marking, the log entry and the
                            // reload.
                            TransactionManager.getInstance().returnTickets(toReturn, new Reference<Boolean>(false));
                            TransactionManager.getInstance().lastTransactionRolledBack();
                            ActivityLog.getInstance().add("Angret transaksjon");
                            InternalModel.getInstance().reloadShows();
                        }
                        catch (DatabaseException e1) {
                            MainFrame.showError(e1.getMessage(), "Feil under angre", e1);
                        }
                        finally {
                            // Runs on both success and failure so the loading page does not stay
                            // open.
                            loadingPage.dispose();
                        }
                    }
                }
            }).start();
        }
    }

    public void transactionReset() {
    }

    public void transactionCompleted() {
        // Each completed sale makes that sale available for undo.
        setEnabled(true);
    }

    public void lastTransactionRolledBack() {
        setEnabled(false);
    }

    /**
     * A fresh connection has no transaction to undo, so the action starts disabled.
     */
    public void connect() throws Exception {
        setEnabled(false);
    }

    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }

}
