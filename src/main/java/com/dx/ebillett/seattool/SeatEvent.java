package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.EventObject;
import java.util.List;

/**
 * Carries the seats added, removed or changed in a seat editor section model.
 */
public class SeatEvent extends EventObject {
	private List<Seat> seats;

	public SeatEvent(SectionModel model, List<Seat> seats) {
		super(model);
		this.seats = seats;
	}

	public SectionModel getModel() {
		return (SectionModel) getSource();
	}

	public List<Seat> getSeats() {
		return seats;
	}
}
