/*
 * Picks the requested number of available seats from a group without requiring them to be
 * adjacent. With the "cached" setting on, which is the default, it scans the group's seats in
 * stored order and keeps those SalModel reports available for the show. Otherwise it loads from
 * the database up to that many seats of the group whose sale status for the show is available.
 * Either way it returns null unless the full count is found.
 */
package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.util.ArrayList;
import java.util.List;

public class SelectAnywherePolicy implements SelectionPolicy {
	public SelectAnywherePolicy() {
	}

	/**
	 * Select the first available seats anywhere within the given group.
	 */
	public List<Seat> tryToSelect(Show show, int number, SeatGroup group, int startPosition, List<Seat> origSelected, List<Seat> skip, boolean allowSingeSeats) {
		List<Seat> toSelect = new ArrayList<Seat>();
		
		if (Settings.getInstance().getValueAsBoolean("cached", true)) {
		List<Seat> list =
			SectionInternalModel.getInstance().getSeats(group);
		
		if (list.size() < number)
			return null;
		
		for (int i = 0; i < list.size(); i++) {
			Seat seat = list.get(i);
			if (SalModel.getInstance().isAvailable(show, seat)) {
				toSelect.add(seat);
			}
			// Checked after each seat, so the scan stops as soon as enough are found: asking for 2
			// when the first seat is sold returns the second and third.
			if (toSelect.size() == number)
				return toSelect;
		}
		}
		else {
			try {
				List<Seat> seats = DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg where Sete.group_id = ? and Sete.id = sete_salg.sete_id and sete_salg.show_id = ? and sete_salg.status = ? limit 0, " + number, new Long(group.getId()), show.getShowID(), new Integer(SoldSeat.mapStatus(SeatStatus.AVAILABLE)));
				return seats.size() >= number ? seats : null;
			} catch (Exception e) {
				// Failures are handed to ExceptionHandler and end in the null return below.
				ExceptionHandler.handle(e);
			}
		}
		
		return null;
	}
}
