/*
 * Turns a list of ticket values into printable tickets and reports failure as DatabaseException.
 */
package com.dx.ebillett.server;

import com.dx.db.DatabaseException;
import com.dx.ebillett.models.RemoteTicketValues;
import com.dx.ebillett.printer.Printable;

import java.util.List;

public interface RemoteTransactionManager {
    List<Printable> createTickets(List<RemoteTicketValues> valueList) throws DatabaseException;
}
