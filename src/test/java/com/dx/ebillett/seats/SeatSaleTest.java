package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.actions.BreakupAction;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.JoinAction;
import com.dx.ebillett.seats.gui.AntallLabel;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ViewSeatStatusAction;
import com.dx.ebillett.seats.gui.ViewSeatStatusesPanel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.web.DataLoader;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSortParameters;
import com.dx.tools.LocalDatabase;
import com.dx.tools.ZebraOut;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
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
		long salID = Database.execute("insert into Sal (navn, p_id) values (?, ?)", "Salgssal " + System.nanoTime(), LocalDatabase.PARTNER_ID);
		versjonID = Database.execute("insert into salversjon (description, sal_id) values ('Alle', ?)", salID);
		long sectionID = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y, selection_policy) values ('Parkett', ?, 0, 0, 'com.dx.ebillett.seats.CenterSelectionPolicy')", versjonID);
		long groupID = Database.execute("insert into Seatgroup (name, priority, move_priority) values ('Rad 1', 1, 1)");
		for (int i = 1; i <= 6; i++) {
			Database.execute("insert into Sete (x, y, rotation, seksjon_id, group_id, number) values (?, 10, 0, ?, ?, ?)", i * 12, sectionID, groupID, i);
		}
		showID = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd, salversjon_id) "
				+ "values ('Salgssal', 'Setesalg', '19:00:00', '21:00:00', curdate() + interval 2 day, curdate() + interval 2 day, 1, 6, 0, ?)", versjonID);
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, 0, 6)", showID);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Voksen', '250', 1, 0, 0, 0, 0)", showID);
		// as the show editor does for a show with seats
		Database.execute("insert into sete_salg (show_id, sete_id, status, flag) select ?, Sete.id, 0, 0 from Sete where seksjon_id = ?", showID, sectionID);

		// the order of EbillettSeats.main
		InternalModel.initialize(true);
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
		return SectionInternalModel.getInstance().getSeats(SectionInternalModel.getInstance().getSalVersjon(versjonID)).subList(from, to);
	}

	/** Another show in the hall two days ahead, its seats free, with the given count reserved. */
	private static long newShow(String title, int reserved) throws Exception {
		long id = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd, salversjon_id) "
				+ "values ('Salgssal', ?, '19:00:00', '21:00:00', curdate() + interval 2 day, curdate() + interval 2 day, 1, 6, 0, ?)", title, versjonID);
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, ?, 6)", id, reserved);
		Database.execute("insert into sete_salg (show_id, sete_id, status, flag) select ?, sete_id, 0, 0 from sete_salg where show_id = ?", id, showID);
		return id;
	}

	private static int status(Seat seat) throws Exception {
		return Database.count("select status from sete_salg where show_id = ? and sete_id = ?", showID, seat.getId());
	}

	/** The seat map's lasso: the picked seats go in the basket, locked for this desk. */
	private static void pick(List<Seat> seats) throws Exception {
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
		GenericAction.loadAction(ToglePrintAction.class).setSelected(true);
		long size = ZebraOut.size();
		try {
			ShoppingBasket.getInstance().doTransaction();
		} finally {
			GenericAction.loadAction(ToglePrintAction.class).setSelected(false);
		}
		for (Seat seat : seats) {
			assertEquals(3, status(seat));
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
		pick(seats(2, 3));
		pick(seats(5, 6));
		final ShoppingBasketGUI gui = new ShoppingBasketGUI();
		GenericAction.loadAction(JoinAction.class).setShoppingBasketGUI(gui);
		GenericAction.loadAction(BreakupAction.class).setShoppingBasketGUI(gui);
		GenericAction.loadAction(DeleteAction.class).setShoppingBasketGUI(gui);
		SwingUtilities.invokeAndWait(() -> {
			gui.setRowSelectionInterval(0, 1);
			GenericAction.loadAction(JoinAction.class).actionPerformed(null);
		});
		assertEquals(2, ShoppingBasket.getInstance().getAntall(0));
		SwingUtilities.invokeAndWait(() -> GenericAction.loadAction(BreakupAction.class).actionPerformed(null));
		assertEquals(2, ShoppingBasket.getInstance().getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			gui.setRowSelectionInterval(0, 1);
			GenericAction.loadAction(DeleteAction.class).actionPerformed(null);
		});
		assertEquals(0, ShoppingBasket.getInstance().getRowCount());
		assertEquals(0, status(seats(5, 6).get(0)));
	}

	@Test
	public void reservedSeatsAreSoldWhenTheReservationIsFetched() throws Exception {
		List<Seat> seats = seats(3, 5);
		pick(seats);
		Date pickup = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
		Reservation reservation = DataObject.create(Reservation.class, pickup, pickup, -1L, ReservationUtil.getReservationNumber());
		ShoppingBasket.getInstance().reserve(reservation);
		assertEquals(1, status(seats.get(0)));
		assertEquals(1, status(seats.get(1)));
		assertEquals(2, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));

		SalModel.getInstance().reload(show());
		ShoppingBasket.getInstance().loadReservation(reservation);
		ShoppingBasket.getInstance().doTransaction();
		assertEquals(3, status(seats.get(0)));
		assertEquals(3, status(seats.get(1)));
		assertEquals(2, Database.count("select count(*) from reservasjon_detaljer where reservasjon_id = ? and brukt is not null", reservation.getId()));
		assertEquals(0, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", showID));
	}

	/** With the phone as reservation number, the reservation dialog reserves under the digits of a phone typed with spaces. */
	@Test
	public void phoneTypedWithSpacesIsTheReservationNumber() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		long phoneShow = newShow("Telefon", 0);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Voksen', '250', 1, 0, 0, 0, 0)", phoneShow);
		InternalModel.getInstance().reloadShows();
		ShoppingBasket.getInstance().update(InternalModel.getInstance().getShow(phoneShow), seats(0, 1));
		int number = 90000000 + (int) (System.currentTimeMillis() % 10000000);
		Partner partner = Connection.getInstance().getPartner();
		boolean byPhone = partner.usePhoneNumberForReservation();
		partner.setUsePhoneNumberForReservation(true);
		// the dialog's loading box centres on the main frame
		JFrame frame = new JFrame();
		frame.setVisible(true);
		GuiUtil.setMainFrame(frame);
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ReservationDialog dialog = new ReservationDialog();
					String[] typed = { "txtTelefonnummer", String.valueOf(number).replaceAll("(...)(..)(...)", "$1 $2 $3"), "txtNavn", "Kari Nordmann" };
					for (int i = 0; i < typed.length; i += 2) {
						Field field = ReservationDialog.class.getDeclaredField(typed[i]);
						field.setAccessible(true);
						((JTextField) field.get(dialog)).setText(typed[i + 1]);
					}
					Field ok = ReservationDialog.class.getDeclaredField("btnOK");
					ok.setAccessible(true);
					((JButton) ok.get(dialog)).doClick();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			});
			closeMessage();
		} finally {
			partner.setUsePhoneNumberForReservation(byPhone);
			GuiUtil.setMainFrame(null);
			frame.dispose();
		}
		for (int i = 0; i < 100 && ShoppingBasket.getInstance().getRowCount() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, Database.count("select count(*) from reservasjon join reservasjon_detaljer on reservasjon.id = reservasjon_detaljer.reservasjon_id where res_nr = ? and show_id = ?", number, phoneShow));
	}

	/** The web sale's uncached pick takes only the free seats of the show asked for. */
	@Test
	public void uncachedPickTakesOnlyFreeSeatsOfTheShow() throws Exception {
		long soldOut = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd, salversjon_id) "
				+ "values ('Salgssal', 'Utsolgt', '19:00:00', '21:00:00', curdate() + interval 3 day, curdate() + interval 3 day, 1, 6, 0, ?)", versjonID);
		List<Seat> seats = seats(0, 6);
		Database.execute("insert into sete_salg (show_id, sete_id, status, flag) select ?, sete_id, 3, 0 from sete_salg where show_id = ?", soldOut, showID);
		Database.execute("update sete_salg set status = 0 where show_id = ? and sete_id = ?", soldOut, seats.get(5).getId());
		// as the app server sets it, in memory only: the settings file stays as it is
		Field field = Settings.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(Settings.getInstance());
		Object cached = settings.setProperty("cached", "false");
		try {
			List<Seat> picked = new SelectAnywherePolicy().tryToSelect(DataLoader.loadShow(soldOut), 1, DataLoader.loadGroup(seats.get(0)), 0, null, null, false);
			assertEquals(seats.subList(5, 6), picked);
			assertNull(new SelectAnywherePolicy().tryToSelect(DataLoader.loadShow(soldOut), 2, DataLoader.loadGroup(seats.get(0)), 0, null, null, false));
		} finally {
			if (cached == null) {
				settings.remove("cached");
			} else {
				settings.put("cached", cached);
			}
		}
	}

	/**
	 * With the customer table sorted, speed search and a new customer select the customer meant,
	 * and a saved customer is shown anew under the search fields' filter.
	 */
	@Test
	public void sortedCustomerTableSelectsTheCustomerMeant() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String tag = "0" + System.nanoTime();
		Database.execute("insert into kunde (navn, p_id) values (?, ?), (?, ?), (?, ?)", tag + " Aaa", LocalDatabase.PARTNER_ID,
				tag + " Alfa", LocalDatabase.PARTNER_ID, tag + " Beta", LocalDatabase.PARTNER_ID);
		final KundeTable table = new KundeTable(false);
		SwingUtilities.invokeAndWait(() -> {
			TableSortParameters sorting = new TableSortParameters();
			sorting.updateSorting(0);
			sorting.updateSorting(0);
			// by name, descending
			((SearchAndSortTableModel) table.getModel()).updateSorting(sorting);
			table.search(tag + " Beta");
		});
		assertEquals(tag + " Beta", table.getSelectedKunde().getName());
		int rows = table.getRowCount();
		table.createKunde();
		for (int i = 0; i < 100 && table.getRowCount() == rows; i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("Ny", table.getSelectedKunde().getName());

		SwingUtilities.invokeAndWait(() -> {
			table.addFilter((row, model) -> model.getSortValue(row, 0).toString().matches(tag + " (Alfa|Beta)"));
			table.setRowSelectionInterval(0, 0);
			table.getSelectedKunde().setName("Bjarne");
			table.selectedRowChanged();
		});
		assertEquals(1, table.getRowCount());
	}

	/** The count typed over the seat map shows over the frame. */
	@Test
	public void typedCountIsShown() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MainFrame main = MainFrame.getMainFrame();
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = new MainFrame("Seter");
			JPanel map = new JPanel();
			frame.add(map);
			frame.setSize(300, 200);
			frame.setVisible(true);
			AntallLabel label = new AntallLabel(map);
			label.update('3');
			label.display();
			assertTrue(label.isShowing());
			label.dispose();
			frame.dispose();
		});
		MainFrame.instance = main;
	}

	/** The legend opened and closed from the menu comes back once after a new login. */
	@Test
	public void legendComesBackOnceAfterReconnect() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		JFrame frame = new JFrame();
		GuiUtil.setMainFrame(frame);
		String legend = Settings.getInstance().getValue(ViewSeatStatusesPanel.SETTINGS_KEY, "true");
		try {
			Settings.getInstance().setValue(ViewSeatStatusesPanel.SETTINGS_KEY, true);
			new ViewSeatStatusesPanel().connect();
			for (int i = 0; i < 3; i++) {
				// the menu opens the legend only after the user closed it with its X
				for (Component c : frame.getLayeredPane().getComponents()) {
					if (c instanceof ViewSeatStatusesPanel) {
						c.paint(new BufferedImage(150, 140, BufferedImage.TYPE_INT_RGB).getGraphics());
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 140, 10, 1, false, MouseEvent.BUTTON1));
					}
				}
				new ViewSeatStatusAction().actionPerformed(null);
			}
			// as Connection does on logout and a new login
			Field field = Connection.class.getDeclaredField("listeners");
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<ConnectionListener> listeners = (List<ConnectionListener>) field.get(Connection.getInstance());
			for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
				if (listener instanceof ViewSeatStatusesPanel) {
					listener.disconnect();
				}
			}
			for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
				if (listener instanceof ViewSeatStatusesPanel) {
					listener.connect();
				}
			}
			int shown = 0;
			for (Component c : frame.getLayeredPane().getComponents()) {
				shown += c instanceof ViewSeatStatusesPanel ? 1 : 0;
			}
			assertEquals(1, shown);
		} finally {
			Settings.getInstance().setValue(ViewSeatStatusesPanel.SETTINGS_KEY, legend);
			GuiUtil.setMainFrame(null);
			frame.dispose();
		}
	}

	/**
	 * "Gjenopprett reservasjoner": the first seat was reserved anew after the drop, two dropped
	 * reservations shared the second, one held the third; each seat ends with one reservation.
	 */
	@Test
	public void restoringDroppedReservationsLeavesOneReservationPerSeat() throws Exception {
		// the warning that some stay dropped needs a display
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		long restoreShow = newShow("Gjenoppretting", 1);
		List<Seat> seats = seats(0, 3);
		Database.execute("update sete_salg set status = 1 where show_id = ? and sete_id = ?", restoreShow, seats.get(0).getId());
		// seat, reservation, dropped
		int[][] details = { { 0, 1, 0 }, { 0, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 }, { 2, 5, 1 } };
		long[] reservations = new long[6];
		for (int i = 1; i < reservations.length; i++) {
			reservations[i] = Database.execute("insert into reservasjon (p_id) values (?)", LocalDatabase.PARTNER_ID);
		}
		for (int[] detail : details) {
			Database.execute("insert into reservasjon_detaljer (show_id, price_id, seat_id, reservasjon_id, dropped, cleared) values (?, 0, ?, ?, ?, false)",
					restoreShow, seats.get(detail[0]).getId(), reservations[detail[1]], detail[2] == 1);
		}
		restore(restoreShow);
		assertEquals(0, Database.count("select count(*) from (select seat_id from reservasjon_detaljer where show_id = ? and not dropped group by seat_id having count(*) > 1) shared", restoreShow));
		assertEquals(3, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and not dropped", restoreShow));
		assertEquals(3, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", restoreShow));
	}

	/**
	 * Two dropped reservations shared a free seat, and a dropped reservation tied to an ebreceipt
	 * reservation held the next: that seat stays free and the reserved count rises by one.
	 */
	@Test
	public void restoringCountsTheReservationsRestored() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		long restoreShow = newShow("Gjenoppretting", 0);
		List<Seat> seats = seats(0, 2);
		// seat, ebreceipt reservation
		int[][] details = { { 0, 0 }, { 0, 0 }, { 1, 1 } };
		for (int[] detail : details) {
			long reservation = Database.execute("insert into reservasjon (p_id) values (?)", LocalDatabase.PARTNER_ID);
			Database.execute("insert into reservasjon_detaljer (show_id, price_id, seat_id, reservasjon_id, dropped, cleared, ebreceipt_reservation_id) values (?, 0, ?, ?, true, false, ?)",
					restoreShow, seats.get(detail[0]).getId(), reservation, detail[1] == 0 ? null : detail[1]);
		}
		restore(restoreShow);
		assertEquals(1, Database.count("select count(*) from reservasjon_detaljer where show_id = ? and not dropped", restoreShow));
		assertEquals(1, Database.count("select reservert_antall from ixshow_sale where ixshow_id = ?", restoreShow));
		assertEquals(0, Database.count("select status from sete_salg where show_id = ? and sete_id = ?", restoreShow, seats.get(1).getId()));
	}

	/** "Gjenopprett reservasjoner" on the show, as the menu runs it; closes the warning that some stay dropped. */
	private static void restore(long restoreShow) throws Exception {
		InternalModel.getInstance().reloadShows();
		final Show show = InternalModel.getInstance().getShow(restoreShow);
		RestoreReservationAction restore = GenericAction.loadAction(RestoreReservationAction.class);
		restore.setShowContainer((ShowContainer) Proxy.newProxyInstance(ShowContainer.class.getClassLoader(), new Class<?>[] { ShowContainer.class }, (proxy, method, args) -> show));
		restore.actionPerformed(null);
		closeMessage();
	}

	/** Waits for the next message box (a warning or a receipt) and closes it, if one comes. */
	private static void closeMessage() throws Exception {
		JDialog message = null;
		for (int i = 0; i < 100 && message == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					message = (JDialog) window;
				}
			}
		}
		if (message != null) {
			message.dispose();
		}
	}
}
