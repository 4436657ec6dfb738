/*
 * Serializable bundle of the values needed to issue a ticket: show, price category, user, optional
 * seat, partner and location position. create builds a TicketVar from them, inserts it with the
 * partner and position, and returns it as a Printable.
 */
package com.dx.ebillett.models;

import com.dx.db.DatabaseException;
import com.dx.ebillett.printer.Printable;

import java.io.Serializable;

public class RemoteTicketValues implements Serializable {
    private Show show;
    private Category category;
    private long userID;
    private Seat seat;
    private long partnerID, locationPos;

    public RemoteTicketValues(Show show, Category category, long userID, long partnerID, long locationPos) {
        // Variant without a seat, which passes a null seat.
        this(show, category, userID, null, partnerID, locationPos);
    }

    public RemoteTicketValues(Show show, Category category, long userID, Seat seat, long partnerID, long locationPos) {
        this.show = show;
        this.category = category;
        this.userID = userID;
        this.seat = seat;
        this.partnerID = partnerID;
        this.locationPos = locationPos;
    }

    public Printable create() throws DatabaseException {
        TicketVar ticket = new TicketVar(show, category, userID, seat);

        ticket.create(partnerID, locationPos);

        if (seat == null) {
            return ticket;
        } else {
           return ticket;
        }
    }
}
