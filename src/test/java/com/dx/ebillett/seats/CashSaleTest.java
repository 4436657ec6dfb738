package com.dx.ebillett.seats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Reference;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.connection.AppServerTest;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ApplicationCommunication;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.models.BankAvstemming;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.GlidingWindowPrint;
import com.dx.ebillett.printer.PrintErrorHandler;
import com.dx.ebillett.printer.Printer;
import com.dx.tools.LocalDatabase;
import com.dx.tools.ZebraOut;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sales desk without numbered seats: tickets of a category are put in the basket the way the
 * category table does, sold for cash (and printed to the printer stand-in), undone, and returned
 * (annulled) by ticket number; a credit sale mails the tickets, and Escape empties the basket.
 */
public class CashSaleTest {
	private static long bigShow, smallShow;

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.startProgram("eBillett", "ebillett.exe");
		bigShow = show(100);
		smallShow = show(2);
		InternalModel.initialize(false);
		Connection.getInstance().login("admin", "admin");
		// no ticket printer on this machine
		GenericAction.loadAction(ToglePrintAction.class).setSelected(false);
	}

	@AfterClass
	public static void removeShows() throws Exception {
		Database.execute("delete from ixshow where frs_id in (?, ?)", bigShow, smallShow);
		AppServerTest.stopServer();
	}

	/** The transaction log as it opens, once its first load is in. */
	private static TransactionLogTable transactionLog() throws Exception {
		TransactionLogTable log = new TransactionLogTable();
		for (int i = 0; i < 100 && log.getRowCount() == 0; i++) {
			Thread.sleep(50);
		}
		return log;
	}

	private static long show(int total) throws Exception {
		LocalDatabase.initialize();
		long id = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd) "
				+ "values ('Storsalen', 'Salgstest', '19:00:00', '21:00:00', curdate() + interval 1 day, curdate() + interval 1 day, 1, 1, 0)");
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, 0, ?)", id, total);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Voksen', '150', 1, 0, 0, 0, 0)", id);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Barn', '80', 2, 0, 0, 0, 0)", id);
		return id;
	}

	private static Category category(long showID, String text) {
		Show show = InternalModel.getInstance().getShow(showID);
		for (Category category : InternalModel.getInstance().getCategories(show, false)) {
			if (category.getTekst().equals(text)) {
				return category;
			}
		}
		throw new AssertionError(text + " not loaded for show " + showID);
	}

	private static int sold(long showID) throws Exception {
		return Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", showID);
	}

	private static int tickets(long showID, int antall) throws Exception {
		return Database.count("select count(*) from ixshow_tickets where show_id = ? and antall = ?", showID, antall);
	}

	private static void sell(long showID, String category, int antall) throws Exception {
		ShoppingBasket.getInstance().update(category(showID, category), antall, true);
		ShoppingBasket.getInstance().doTransaction();
	}

	@Test
	public void sellsTicketsOfACategoryForCash() throws Exception {
		int before = sold(bigShow);
		int written = tickets(bigShow, 1);
		sell(bigShow, "Voksen", 2);
		assertEquals(before + 2, sold(bigShow));
		assertEquals(written + 2, tickets(bigShow, 1));
		assertEquals(before + 2, InternalModel.getInstance().getShow(bigShow).getSolgt());
		long transaction = ShoppingBasket.getInstance().getLastTransaction().getID();
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ? and price = '150.0'", transaction));
		assertEquals(0, ShoppingBasket.getInstance().getRowCount());
		// the transaction log opens on today's transactions, newest first
		TransactionLogTable log = transactionLog();
		log.setRowSelectionInterval(0, 0);
		assertEquals(transaction, log.getSelectedTransaction().getID());
	}

	@Test
	public void aSaleWithPrintingOnPrintsItsTickets() throws Exception {
		Settings.getInstance().setValue("printer-type", "ZEBRA_WINDOWS_PRINTER");
		GenericAction.loadAction(ToglePrintAction.class).setSelected(true);
		long size = ZebraOut.size();
		try {
			sell(bigShow, "Barn", 1);
		} finally {
			GenericAction.loadAction(ToglePrintAction.class).setSelected(false);
		}
		String printed = ZebraOut.after(size, "SALGSTEST");
		assertTrue(printed, printed.contains("SALGSTEST") && printed.contains("BARN") && printed.contains("KR.80"));
		assertEquals(1, Database.count("select times_printed from ixshow_tickets where transaksjons_id = ?", ShoppingBasket.getInstance().getLastTransaction().getID()));
	}

	@Test
	public void creditSaleMailsTheTicketsToTheCustomer() throws Exception {
		AppServerTest.startServer();
		// as "Kreditt" sets it with "Send billetter på epost" ticked
		String address = "kunde" + System.nanoTime() + "@example.com";
		PaymentManager.getInstance().setCurrentPaymentMethod(Payment.PaymentMethod.CREDIT);
		ShoppingBasket.getInstance().setCustomer(new Kunde("Kunde", "Gata 1", address, "12345678"));
		ShoppingBasket.getInstance().setSendEmail(true);
		sell(bigShow, "Voksen", 1);
		String ticket = "Billett " + Database.count("select ticket_id from ixshow_tickets where transaksjons_id = ?", ShoppingBasket.getInstance().getLastTransaction().getID()) + ": Salgstest";
		String mail = AppServerTest.mailbox(address);
		assertTrue("tickets mailed to the customer", mail.contains(address) && mail.indexOf(ticket, mail.lastIndexOf(address)) > 0);
	}

	@Test
	public void escapeEmptiesTheBasket() throws Exception {
		// the confirmation dialog needs a display
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ShoppingBasket.getInstance().update(category(bigShow, "Barn"), 2, true);
		SwingUtilities.invokeLater(() -> GenericAction.loadAction(EmptyShoppingBasketAction.class).actionPerformed(null));
		JOptionPane question = null;
		for (int i = 0; i < 100 && question == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					question = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
				}
			}
		}
		assertEquals("Vil du tømme handlekurven?", question.getMessage());
		final JOptionPane yes = question;
		SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
		for (int i = 0; i < 100 && ShoppingBasket.getInstance().getRowCount() > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, ShoppingBasket.getInstance().getRowCount());
	}

	@Test
	public void undoLastSaleDeletesItsTickets() throws Exception {
		sell(bigShow, "Barn", 3);
		int before = sold(bigShow);
		long transaction = ShoppingBasket.getInstance().getLastTransaction().getID();
		ShoppingBasket.getInstance().rollbackLastTransaction();
		assertEquals(before - 3, sold(bigShow));
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ?", transaction));
	}

	@Test
	public void returnedTicketsAreAnnulledOnce() throws Exception {
		sell(bigShow, "Voksen", 2);
		long transaction = ShoppingBasket.getInstance().getLastTransaction().getID();
		List<Long> numbers = new ArrayList<Long>();
		ResultSet result = Database.query("select ticket_id from ixshow_tickets where transaksjons_id = ?", transaction);
		while (result.next()) {
			numbers.add(result.getLong(1));
		}
		Database.release(result);
		int before = sold(bigShow);
		Reference<Boolean> returned = new Reference<Boolean>(false);
		List<Long> notReturned = TransactionManager.getInstance().returnTickets(new ArrayList<Long>(numbers), returned, new ArrayList<Show>());
		assertEquals(0, notReturned.size());
		assertTrue(returned.ref);
		assertEquals(before - 2, sold(bigShow));
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where transaksjons_id = ? and status = 'A'", transaction));
		assertEquals(numbers, TransactionManager.getInstance().returnTickets(new ArrayList<Long>(numbers), returned, null));
		// the transaction log shows the returned sum as annulled, and the sale's payments with their time
		TransactionLogTable log = transactionLog();
		int row = -1;
		do {
			row++;
			log.setRowSelectionInterval(row, row);
		} while (log.getSelectedTransaction().getID() != transaction);
		assertEquals(-300.0, log.getValueAt(row, 3));
		PaymentTable payments = new PaymentTable();
		payments.load(log.getSelectedTransaction());
		for (int i = 0; i < 100 && payments.getRowCount() < 2; i++) {
			Thread.sleep(50);
		}
		assertTrue(payments.getValueAt(0, 0).toString().length() > 0);
	}

	@Test
	public void moreTicketsThanAreLeftAreNotSold() throws Exception {
		try {
			sell(smallShow, "Voksen", 3);
			fail("only 2 places are for sale");
		} catch (Exception e) {
			// refused
		}
		ShoppingBasket.getInstance().deleteAllRows();
		assertEquals(0, sold(smallShow));
		assertEquals(0, tickets(smallShow, 1));
	}

	/** Another instance's check ("Test komm") opens the channel that instances talk on. */
	@Test
	public void theInstanceChannelOpens() throws Exception {
		assertNotNull(ApplicationCommunication.getApplicationCommunication());
	}

	/** A main frame on screen, which the terminal and printer dialogs center on. */
	private static void mainFrame() {
		if (MainFrame.getMainFrame() == null) {
			MainFrame frame = new MainFrame("eBillett");
			frame.setSize(400, 300);
			frame.setVisible(true);
			GuiUtil.setMainFrame(frame);
		}
	}

	/** A bank terminal that is ready at once, starts with the given error and completes at once. */
	private static void terminal(final int initError) throws Exception {
		Field instance = DXPosLib.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, Proxy.newProxyInstance(DXPosInterface.class.getClassLoader(), new Class<?>[] { DXPosInterface.class }, (proxy, method, args) -> {
			if (method.getName().equals("dxPosGetMerchantReceipt")) {
				System.arraycopy("Kvittering\0".getBytes(), 0, (byte[]) args[0], 0, 11);
			}
			return method.getName().equals("dxPosGetInitError") ? initError
					: method.getName().equals("dxPosGetCompleted") ? DXPosInterface.RESULT_SUCCESS : 1;
		}));
	}

	/** "Avstem bankterminal": display() of the reconciliation, or "hangs" if it has not returned in 5 seconds. */
	private static String reconcile() throws Exception {
		final BankAvstemming dialog = new BankAvstemming();
		// the terminal is done before the dialog is shown
		Thread.sleep(500);
		final String[] receipt = { "hangs" };
		Thread display = new Thread(() -> receipt[0] = dialog.display());
		display.start();
		for (int i = 0; i < 100 && display.isAlive(); i++) {
			Thread.sleep(50);
			// the terminal's error message is confirmed
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					window.dispose();
				}
			}
		}
		String result = receipt[0];
		dialog.dispose();
		return result;
	}

	@Test
	public void bankReconciliationReturnsTheReceiptOrNothingOnAFailedStart() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		mainFrame();
		terminal(0);
		assertEquals("Kvittering", reconcile());
		terminal(5);
		assertNull(reconcile());
	}

	@Test
	public void closingThePrintErrorDialogContinuesPrinting() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		mainFrame();
		final PrintErrorHandler handler = new PrintErrorHandler(new GlidingWindowPrint(new ByteArrayInputStream(new byte[0]), 0, 1), Printer.NO_PAPER);
		final int[] choice = { -1 };
		Thread display = new Thread(() -> choice[0] = handler.display());
		display.start();
		for (int i = 0; i < 100 && !handler.isShowing(); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> handler.dispatchEvent(new WindowEvent(handler, WindowEvent.WINDOW_CLOSING)));
		display.join(5000);
		boolean waits = display.isAlive();
		// "Fortsett", so that a waiting display() ends
		handler.actionPerformed(new ActionEvent(handler, ActionEvent.ACTION_PERFORMED, null));
		assertFalse("display() still waits", waits);
		assertEquals(PrintErrorHandler.CONTINUE, choice[0]);
	}
}
