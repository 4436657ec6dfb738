/*
 * Callbacks a SectionModel uses to report seats added, removed or changed.
 */
package com.dx.ebillett.seattool;

public interface SectionModelListener {
	public void seatsAdded(SeatEvent event);
	public void seatsRemoved(SeatEvent event);
	public void seatsChanged(SeatEvent event);
}
