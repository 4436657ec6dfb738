/*
 * Creates printable tickets by calling create on each RemoteTicketValues in order and collecting
 * the results. If any creation throws, it deletes the tickets already created that are TicketVar
 * instances and then throws a DatabaseException wrapping the original error.
 */
package com.dx.ebillett.server;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.RemoteTicketValues;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.Printable;

import java.util.ArrayList;
import java.util.List;

public class RemoteTransactionManagerImpl implements RemoteTransactionManager {
    @Override
    public List<Printable> createTickets(List<RemoteTicketValues> values) throws DatabaseException {
        ArrayList<Printable> tickets = new ArrayList<Printable>();
        try {
            for (int i = 0; i < values.size(); i++) {
                RemoteTicketValues remoteTicketValues = values.get(i);
                // The results keep the input order, and tickets created before a failure are still
                // in the list for the rollback.
                tickets.add(remoteTicketValues.create());
            }
            return tickets;
        } catch (Exception e) {
            // Roll back the tickets already created
            for (int i = 0; i < tickets.size(); i++) {
                try {
                    Printable printable = tickets.get(i);
                    // Only TicketVar results are deleted; other Printable results stay as created.
                    if (printable instanceof TicketVar) {
                        TicketVar ticket = (TicketVar) printable;
                        ticket.delete();
                    }
                } catch (DatabaseException e1) {
                    // The first failed delete ends the rollback, so any later tickets in the list
                    // are not deleted.
                    throw new DatabaseException(e1.getMessage() + ": Ikke alle billetter ble slettet", e1);
                }
            }
            // Wraps whatever the failed create threw, including non-database exceptions.
            throw new DatabaseException(e);
        }
    }
}
