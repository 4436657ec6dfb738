/*
 * Event whose source is a SectionModel, carrying the list of seats it concerns, as given.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;

import java.util.EventObject;
import java.util.List;

public class SectionModelEvent extends EventObject {
	private List<Seat> seats;

	public SectionModelEvent(SectionModel model, List<Seat> seats) {
		super(model);
		this.seats = seats;
	}

	public List<Seat> getSeats() {
		return seats;
	}
}
