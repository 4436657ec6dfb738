package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.actions.BreakupAction;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.JoinAction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.tools.LocalDatabase;
import com.dx.tools.ZebraOut;

import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The numbered-seat sales client: seats picked on the map go in the basket locked, and are sold
 * for cash or reserved, a loaded reservation is sold, and selected basket rows are joined, split
 * and deleted, as EbillettSeats joins the basket.
 */
public class SeatSaleTest {
	private static long showID, versjonID;

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.startProgram("eBillett", "ebillett.exe");
		LocalDatabase.initialize();
		// The hall name carries nanoTime, so every run makes a hall of its own.
		long salID = Database.execute("insert into Sal (navn, p_id) values (?, ?)", "Salgssal " + System.nanoTime(), LocalDatabase.PARTNER_ID);
		versjonID = Database.execute("insert into salversjon (description, sal_id) values ('Alle', ?)", salID);
		long sectionID = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y, selection_policy) values ('Parkett', ?, 0, 0, 'com.dx.ebillett.seats.CenterSelectionPolicy')", versjonID);
		long groupID = Database.execute("insert into Seatgroup (name, priority, move_priority) values ('Rad 1', 1, 1)");
		for (int i = 1; i <= 6; i++) {
			// Six seats in 'Rad 1', numbered 1 to 6, at x = 12, 24, ... 72.
			Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (?, 10, 0, ?, ?, ?)", i * 12, sectionID, groupID, i);
		}
		// The show is dated two days ahead of the day the test runs.
		showID = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd, salversjon_id) "
				+ "values ('Salgssal', 'Setesalg', '19:00:00', '21:00:00', curdate() + interval 2 day, curdate() + interval 2 day, 1, 6, 0, ?)", versjonID);
		// The counters start at 0 sold and 0 reserved, with 6 for sale to match the six seats. The
		// reservation test checks reservert_antall against this.
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, 0, 6)", showID);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Voksen', '250', 1, 0, 0, 0, 0)", showID);
		// as the show editor does for a show with seats
		Database.execute("insert into sete_salg (show_id, sete_id, status, flag) select ?, Sete.id, 0, 0 from Sete where seksjon_id = ?", showID, sectionID);

		// the order of EbillettSeats.main
		InternalModel.initialize(true);
		// SectionInternalModel must be up before SalModel is made and before the login.
		SectionInternalModel.initialize();
		new SalModel();
		Connection.getInstance().login("admin", "admin");
		// no ticket printer on this machine
		GenericAction.loadAction(ToglePrintAction.class).setSelected(false);
	}

	private static Show show() {
		return InternalModel.getInstance().getShow(showID);
	}

	private static List<Seat> seats(int from, int to) {
		// The range is half open, so seats(0, 2) is the first two seats. Each test takes seats no
		// other test uses (0-1, 2 and 5, 3-4), because statuses in the database carry over from
		// test to test.
		return SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getSalVersjon(versjonID)).subList(from, to);
	}

	private static int status(Seat seat) throws Exception {
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seat.getId());
	}

	/** The seat map's lasso: the picked seats go in the basket, locked for this desk. */
	private static void pick(List<Seat> seats) throws Exception {
		// The map is reloaded after the basket changes, so it draws the new statuses.
		ShoppingBasket.getInstance().update(show(), seats);
		SalModel.getInstance().reload(show());
	}

	@Test
	public void sellsSeatsPickedOnTheMapForCash() throws Exception {
		List<Seat> seats = seats(0, 2);
		pick(seats);
		assertEquals(2, ShoppingBasket.getInstance().getAntall(0));
		for (Seat seat : seats) {
			// locked, not sold, and drawn as in the basket
			assertEquals(2, status(seat));
			assertEquals(SeatStatus.UNDER_SALE, SalModel.getInstance().getStatus(show(), seat));
		}
		// Printing is on only for this sale. The finally turns it off even when the sale fails, so
		// later tests print nothing.
		GenericAction.loadAction(ToglePrintAction.class).setSelected(true);
		// Marks where this sale's label output starts, so only its tickets are checked.
		long size = ZebraOut.size();
		try {
			ShoppingBasket.getInstance().doTransaction();
		} finally {
			GenericAction.loadAction(ToglePrintAction.class).setSelected(false);
		}
		for (Seat seat : seats) {
			assertEquals(3, status(seat));
			// The 250 price is stored on each ticket as '250.0'.
			assertEquals(1, Database.count("select count(*) from ixshow_tickets where show_id = ? and sete_id = ? and price = '250.0'", showID, seat.getId()));
		}
		// each ticket names its seat once
		String printed = ZebraOut.after(size, "\nSETE 2\n");
		assertTrue(printed, printed.contains("\nSETE 1\n") && printed.contains("\nSETE 2\n"));
		assertEquals(0, ShoppingBasket.getInstance().getRowCount());
	}

	/** Basket rows stay selected, so the row tools act on them. */
	@Test
	public void selectedRowsAreJoinedSplitAndDeleted() throws Exception {
		// Two picks give two basket rows of one seat each.
		pick(seats(2, 3));
		pick(seats(5, 6));
		final ShoppingBasketGUI gui = new ShoppingBasketGUI();
		GenericAction.loadAction(JoinAction.class).setShoppingBasketGUI(gui);
		GenericAction.loadAction(BreakupAction.class).setShoppingBasketGUI(gui);
		GenericAction.loadAction(DeleteAction.class).setShoppingBasketGUI(gui);
		// The actions run on the event thread, and invokeAndWait returns only after they finish,
		// so the asserts see their result.
		SwingUtilities.invokeAndWait(() -> {
			gui.setRowSelectionInterval(0, 1);
			GenericAction.loadAction(JoinAction.class).actionPerformed(null);
		});
		// Joining the two rows leaves one row holding both seats.
		assertEquals(2, ShoppingBasket.getInstance().getAntall(0));
		SwingUtilities.invokeAndWait(() -> GenericAction.loadAction(BreakupAction.class).actionPerformed(null));
		assertEquals(2, ShoppingBasket.getInstance().getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			gui.setRowSelectionInterval(0, 1);
			GenericAction.loadAction(DeleteAction.class).actionPerformed(null);
		});
		assertEquals(0, ShoppingBasket.getInstance().getRowCount());
		// Deleting releases the lock, and the seat is free (0) again.
		assertEquals(0, status(seats(5, 6).get(0)));
	}

	@Test
	public void reservedSeatsAreSoldWhenTheReservationIsFetched() throws Exception {
		List<Seat> seats = seats(3, 5);
		pick(seats);
		// Pickup is set one day from now.
		Date pickup = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
		Reservation reservation = DataObject.create(Reservation.class, pickup, pickup, -1L, ReservationUtil.getReservationNumber());
		ShoppingBasket.getInstance().reserve(reservation);
		// Reserving turns the locked seats (2) into reserved (1) and adds them to the show's
		// reserved count.
		assertEquals(1, status(seats.get(0)));
		assertEquals(1, status(seats.get(1)));
		assertEquals(2, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));

		SalModel.getInstance().reload(show());
		ShoppingBasket.getInstance().loadReservation(reservation);
		ShoppingBasket.getInstance().doTransaction();
		assertEquals(3, status(seats.get(0)));
		assertEquals(3, status(seats.get(1)));
		// Selling a fetched reservation marks both of its lines as used and takes them off the
		// reserved count again.
		assertEquals(2, Database.count("select count(*) from reservasjon_detaljer where reservasjon_id = ? and brukt is not null", reservation.getId()));
		assertEquals(0, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));
	}
}
