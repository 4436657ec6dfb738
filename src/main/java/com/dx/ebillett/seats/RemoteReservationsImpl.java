package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.db.SeatTransaction;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation class for the public remote reservation
 * interface. Performs its calls directly to the database.
 */
public class RemoteReservationsImpl implements RemoteReservations {

	@Override
	public boolean hasExpiredReservations(Partner partner) throws RemoteException {
		// Compares dates only, so a reservation expiring today is not counted; only shows not yet
		// past are counted.
		try {
			// * Partner test
			// * Pickup date before today
			// * Not already cleared
			// * Not used (brukt) nor deleted
			// * Active show (not past)
			int count = Database.count(
				"select count(*) from reservasjon_detaljer, reservasjon, ixshow where reservasjon.p_id = ?" +
				" and date(reservasjon.hentefrist) < date(now())" +
				" and reservasjon.id = reservasjon_detaljer.reservasjon_id" +
				" and (not reservasjon_detaljer.cleared or reservasjon_detaljer.cleared is null)" +
				" and brukt is null and deleted is null" +
				" and ixshow.frs_id = reservasjon_detaljer.show_id and ixshow.dato >= now()", partner.getPartnerID());
			return count > 0;
		} catch (DatabaseException e) {
			// Database errors are wrapped so remote callers see only RemoteException.
			throw new RemoteException(e.getMessage(), e);
		}
	}

	@Override
	public void clearExpiredReservations(Partner partner) throws RemoteException {
		// Compares full date and time and does not filter on past shows, unlike
		// hasExpiredReservations.
		try {
			// We need to keep a link between each reservation detail and its parent show to be able to perform "drop" of details correctly
			HashMap<Long, Entry> map = new HashMap<Long, Entry>();
			// * Partner test
			// * Date and time less than now
			// * Not already cleared
			// * Not used (brukt) nor deleted
			List<ReservationDetail> list = DataObject.load(
				ReservationDetail.class,
				"select reservasjon_detaljer.* from reservasjon_detaljer, reservasjon where reservasjon.p_id = ?" +
				" and reservasjon.hentefrist < now()" +
				" and reservasjon.id = reservasjon_detaljer.reservasjon_id" +
				" and (not reservasjon_detaljer.cleared or reservasjon_detaljer.cleared is null)" +
				" and brukt is null and deleted is null", partner.getPartnerID());
			
			// Loop through details and group by show so we easily can set availability
			for (int i = 0; i < list.size(); i++) {
				ReservationDetail detail = list.get(i);
				// Try to find parent details previous added to this show ID.
				// The map will be used at the end to call lock/unlock
				Entry entry = map.get(detail.getShowID());
				// Not found?
				if (entry == null) {
					// Load the show
					Show show = loadShow(detail);
					// If we found the parent show, create a new entry
					if (show != null) {
						// One entry per show ID, so each show is loaded once and its seats are
						// released in one call.
						entry = new Entry(show);
						map.put(detail.getShowID(), entry);
					}
				}
				// Skip details whose show could not be loaded
				if (entry != null)
					entry.addDetail(detail);
			}
			// loop through the map and release the seats
			Collection<Entry> collection = map.values();
			for (Iterator<Entry> it = collection.iterator(); it.hasNext(); ) {	
				Entry entry = it.next();
				// Loop through all details and release them
				for (int i = 0; i < entry.details.size(); i++) {
					ReservationDetail detail = entry.details.get(i);
					// Each detail is saved as cleared before its seats are released; a failure
					// midway leaves earlier details cleared.
					detail.setCleared(true);
					detail.save();
				}
				// Unlock all seats
				if (entry.seats.size() > 0) {
					// Switches only seats currently reserved to available for this show.
					SeatTransaction.lockSeats(
						entry.seats, 
						entry.show.getShowID(),
						SeatStatus.AVAILABLE, null, SeatStatus.RESERVED);
				}
				// Update amount reserved
				entry.show.updateReservertAntall(-entry.details.size());
			}
		} catch (DatabaseException e) {
			throw new RemoteException(e.getMessage(), e);
		} catch (SQLException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * Loads the show of a reservation detail
	 * @param detail The reservation detail
	 * @return The show, or null if not found
	 * @throws DatabaseException
	 */
	private Show loadShow(ReservationDetail detail) throws DatabaseException {
		List<Show> list = DataObject.load(
			Show.class, "select * from ixshow left join ixshow_sale on ixshow_sale.ixshow_id = ixshow.frs_id where ixshow.frs_id = ?", detail.getShowID());
		// An empty result returns null, and the caller then skips the detail.
		if (list == null || list.size() == 0)
			return null;
		return list.get(0);
	}

	/**
	 * Represents all details for a particular show
	 */
	private class Entry {
		
		Show show;
		ArrayList<Seat> seats = new ArrayList<Seat>();
		ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>();

		/**
		 * Groups the details for one show with the seats they hold.
		 */
		public Entry(Show show) {
			this.show = show;
		}
		
		public void addDetail(ReservationDetail detail) throws DatabaseException {
			// The detail is always kept even when its seat row is missing; only found seats are
			// released.
			details.add(detail);
			List<Seat> list = DataObject.load(
				Seat.class, "select * from Sete where id = ?", detail.getSeatID());
			if (list != null && list.size() > 0) {
				seats.add(list.get(0));
			}
		}
	}
}
