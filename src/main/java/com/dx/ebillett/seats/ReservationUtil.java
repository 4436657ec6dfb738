/*
 * Hands out reservation numbers and tells registered listeners about the latest reservation.
 * getReservationNumber keeps drawing random numbers and asks the database until one is not held by
 * any open reservation of the logged-in partner; the method is synchronized, so callers in this
 * process run it one at a time. setLastReservation stores the reservation in static state and
 * passes it to every listener in the shared list that addListener and removeListener maintain.
 * main logs in and prints one drawn number.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Reservation;
import com.dx.net.EBConnect;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class ReservationUtil {
	private static Random random = new Random();
	private static Reservation reservation;
	private static ArrayList<ReservationListener> listeners = new ArrayList<ReservationListener>();
	
	public synchronized static int getReservationNumber() throws DatabaseException, SQLException{
		while (true) {
			// nextInt(9999) yields 0 to 9998, and only 100 to 9998 are checked; a draw such as 57
			// is discarded and the loop draws again.
			int res = random.nextInt(9999);
			if (res > 99) {
				// A number counts as taken while a reservation of this partner holds it that is
				// not used, deleted, cleared or dropped, for a show dated after today.
				int count = Database.count("select count(*) from reservasjon join reservasjon_detaljer on reservasjon.id = reservasjon_detaljer.reservasjon_id join ixshow on reservasjon_detaljer.show_id = ixshow.frs_id where reservasjon.p_id = ? and res_nr = ? \n" +
							"and brukt is null and deleted is null and (cleared is null or cleared = false) and (dropped is null or dropped = false) and ixshow.dato > curdate()", Connection.getInstance().getPartner().getPartnerID(), res);
				if (count == 0)
					return res;
			}
		}
	}
	
	public static void setLastReservation(Reservation reservation) {
		ReservationUtil.reservation = reservation;
		// Listeners are called in the order they were added, on the caller's thread; a listener
		// added twice is called twice.
		for (int i = 0; i < listeners.size(); i++) {
			ReservationListener listener = listeners.get(i);
			listener.newReservation(reservation);
		}
	}
	
	public static void addListener(ReservationListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(ReservationListener listener) {
		listeners.remove(listener);
	}
	
	public static void main(String [] args) {
		try {
			LoadingPage.setSilent(true);
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ReservationUtil"));
			EBConnect.initialize();
			Connection.getInstance().login("<username>", "<password>");
			System.out.println("Trying to get reservation number");
			System.out.println(ReservationUtil.getReservationNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.exit(0);
	}
}
