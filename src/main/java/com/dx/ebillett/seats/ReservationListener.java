/*
 * Callback through which ReservationUtil announces each newly set reservation.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Reservation;

public interface ReservationListener {
	public void newReservation(Reservation reservation);
}
