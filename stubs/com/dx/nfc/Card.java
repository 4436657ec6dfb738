// Stand-in for the NFC reader library com.dx.nfc (a device): see Reader.
package com.dx.nfc;

/**
 * A card (or phone) presented to the reader, with the ticket ids (ixshow_tickets.id) stored on it.
 */
public class Card {
	private final long[] ticketIDs;

	public Card(long[] ticketIDs) {
		this.ticketIDs = ticketIDs;
	}

	public long[] getTicketIDs() {
		return ticketIDs.clone();
	}
}
