package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;

/**
 * Klasse for å hente status til seter
 */
public interface SeatStatusFeeder
{
	/**
	 * Gives the current status of a seat.
	 */
	public SeatStatus getSeatStatus(Seat seat);
}
