/*
 * Strategy for picking a number of seats in one seat group for a show; SectionModel treats a null
 * result as no fit.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;

import java.util.List;

public interface SelectionPolicy {
	public List<Seat> tryToSelect(Show show, int number, SeatGroup group, int startPositio, List<Seat> origSelected, List<Seat> skip, boolean allowSingeSeats);
}
