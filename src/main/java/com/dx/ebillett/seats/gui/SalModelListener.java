package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.util.List;

public interface SalModelListener {
	/**
	 * <p>Changes in the SalModel, the status of the given seats of the show
	 * has changed</p> 
	 */
	public void seatsChanged(Show show, List<Seat> list);

}
