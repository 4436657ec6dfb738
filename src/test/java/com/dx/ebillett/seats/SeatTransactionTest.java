package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.tools.LocalDatabase;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Locking seats of a show in sete_salg: a lock only succeeds when every seat is in an expected
 * state, and a refused lock changes no seat.
 */
public class SeatTransactionTest {
	private long showID;
	private Seat s1, s2, s3;

	@BeforeClass
	public static void connect() {
		LocalDatabase.initialize();
	}

	@Before
	public void seats() throws Exception {
		// Seat ids come from the show id (showID + 1 to + 3), so each run works on fresh sete_salg
		// rows. Only sete_salg rows are made for them.
		showID = 900000000L + (System.nanoTime() % 10000000L);
		s1 = new Seat(showID + 1, 0, 0, 0);
		s2 = new Seat(showID + 2, 12, 0, 0);
		s3 = new Seat(showID + 3, 24, 0, 0);
		for (Seat seat : Arrays.asList(s1, s2, s3)) {
			// All three seats start available (0).
			Database.execute("insert into sete_salg (show_id, sete_id, status, flag) values (?, ?, 0, 0)", showID, seat.getId());
		}
	}

	private int status(Seat seat) throws Exception {
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seat.getId());
	}

	private int logged(Seat seat, SeatStatus status) throws Exception {
		return Database.count("select count(*) from sete_log where show_id = ? and sete_id = ? and status = ?", showID, seat.getId(),
				com.dx.ebillett.models.SoldSeat.mapStatus(status));
	}

	@Test
	public void sellsAvailableSeatsAndLogsThem() throws Exception {
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s1, s2), showID, SeatStatus.SOLD, null));
		assertEquals(3, status(s1));
		assertEquals(3, status(s2));
		assertEquals(0, status(s3));
		assertEquals(1, logged(s1, SeatStatus.SOLD));
	}

	@Test
	public void refusesSeatsAlreadySoldAndChangesNone() throws Exception {
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s2), showID, SeatStatus.SOLD, null));
		List<Seat> both = Arrays.asList(s1, s2);
		// A lock is all or nothing. The sold s2 refuses it, so s1 stays available too.
		assertFalse(SeatTransaction.lockSeats(both, showID, SeatStatus.RESERVED, null));
		assertEquals(0, status(s1));
		assertEquals(3, status(s2));
	}

	@Test
	public void ignoredSeatsAreLeftOut() throws Exception {
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s2), showID, SeatStatus.SOLD, null));
		// s2 is in the ignore list, so its sold status does not refuse the lock, and it stays
		// sold.
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s1, s2), showID, SeatStatus.RESERVED, Arrays.asList(s2)));
		assertEquals(1, status(s1));
		assertEquals(3, status(s2));
	}

	@Test
	public void reservedSeatsCanBeSoldWhenExpected() throws Exception {
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s1), showID, SeatStatus.RESERVED, null));
		// With no expected states given, a reserved seat is refused. Naming RESERVED and AVAILABLE
		// as expected lets it be sold.
		assertFalse(SeatTransaction.lockSeats(Arrays.asList(s1), showID, SeatStatus.SOLD, null));
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s1), showID, SeatStatus.SOLD, null, SeatStatus.RESERVED, SeatStatus.AVAILABLE));
		assertEquals(3, status(s1));
	}

	@Test
	public void unlockMakesSeatsAvailableAgain() throws Exception {
		assertTrue(SeatTransaction.lockSeats(Arrays.asList(s1, s3), showID, SeatStatus.SOLD, null));
		// Unlocking sold seats puts them back at 0 and logs them as available.
		SeatTransaction.unlockSeats(Arrays.asList(s1, s3), showID, null, false);
		assertEquals(0, status(s1));
		assertEquals(0, status(s3));
		assertEquals(1, logged(s3, SeatStatus.AVAILABLE));
	}
}
