package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;

/**
 * Told when a seat of a section is added, removed or changed.
 */
public interface SeatListener {
	public void seatAdded(Section section, Seat seat);
	public void seatRemoved(Section section, Seat seat);
	public void seatChanged(Section section, Seat seat);
}
