package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.List;

/**
 * Told when the selected seats of the seat editor change; the list is empty when nothing is
 * selected.
 */
public interface SeatSelectionListener {
	public void valueChanged(List<Seat> newSelection);
}
