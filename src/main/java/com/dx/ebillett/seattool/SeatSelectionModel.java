package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;

import java.util.ArrayList;
import java.util.List;

/**
 * The seats selected in the seat editor; listeners get the new selection after every change.
 */
public class SeatSelectionModel {
	private ArrayList<Seat> selected = new ArrayList<Seat>();
	private ArrayList<SeatSelectionListener> listeners = new ArrayList<SeatSelectionListener>();

	public void addSeatSelectionListener(SeatSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSeatSelectionListener(SeatSelectionListener listener) {
		listeners.remove(listener);
	}

	public void resetSelection() {
		if (selected.size() > 0) {
			selected.clear();
			fireValueChanged();
		}
	}

	public void setSeat(Seat seat) {
		selected.clear();
		if (seat != null) {
			selected.add(seat);
		}
		fireValueChanged();
	}

	/**
	 * Null clears the selection.
	 */
	public void setSeats(List<Seat> seats) {
		selected.clear();
		if (seats != null) {
			selected.addAll(seats);
		}
		fireValueChanged();
	}

	public void addSeat(Seat seat) {
		if (seat != null && !selected.contains(seat)) {
			selected.add(seat);
			fireValueChanged();
		}
	}

	public void removeSeat(Seat seat) {
		if (selected.remove(seat)) {
			fireValueChanged();
		}
	}

	public boolean isSeatSelected(Seat seat) {
		return selected.contains(seat);
	}

	public boolean hasSelection() {
		return selected.size() > 0;
	}

	public List<Seat> getSelectedSeats() {
		return new ArrayList<Seat>(selected);
	}

	private void fireValueChanged() {
		List<Seat> selection = getSelectedSeats();
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).valueChanged(selection);
		}
	}
}
