package com.dx.ebillett.admittance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.tools.LocalDatabase;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The door check: a ticket id typed on the pad (AdmittanceList.scan) is looked up in ixshow_tickets;
 * a valid one is marked used, a used one and an unknown one are refused.
 */
public class AdmittanceCheckTest {
	/**
	 * Set once in login() and shared by both tests and the cleanup in removeShow().
	 */
	private static long showID;
	private static long priceID;

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.startProgram("Innslipp", "innnslipp.exe");
		Connection.getInstance().login("admin", "admin");
		// Main registers the user cache for the login; the user names for "used by" come from it.
		AdmittanceUserCache.getInstance().connect();
		// The entries report to the station's info panel; main sets the instance.
		Field field = Admittance.class.getDeclaredField("admittance");
		field.setAccessible(true);
		field.set(null, new Admittance());

		// The show is dated today; its id is what the price and every ticket point at.
		showID = Database.execute("insert into ixshow (tittel, sal, dato, kl, p_id, kladd) values ('Innslipptest', 'Storsalen', curdate(), '20:00', 1, 0)");
		priceID = Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted) values (?, 'Voksen', 200, 0, 0)", showID);
	}

	@AfterClass
	public static void removeShow() throws Exception {
		Database.execute("delete from ixshow_tickets where show_id = ?", showID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		// Tickets and prices go before the show row they point at.
		Database.execute("delete from ixshow where frs_id = ?", showID);
	}

	private static long ticket() throws Exception {
		// Ids fall between 1000000000 and 1999999999 for a non-negative nanoTime (e.g. 12345678901
		// gives 1345678901), so they stay clear of the unknown id 999999999 below.
		long ticketID = System.nanoTime() % 1000000000L + 1000000000L;
		Database.execute("insert into ixshow_tickets (ticket_id, show_id, p_id, price_id, antall, used, user_id, date_time_sold) values (?, ?, 1, ?, 1, 0, 1, now())", ticketID, showID, priceID);
		return ticketID;
	}

	/** Scans like the pad does and waits for the lookup thread to fill in the row. */
	private static AdmittanceListEntry scan(long value) throws Exception {
		// A fresh list per scan, so row 0 is this scan's entry.
		AdmittanceList list = new AdmittanceList();
		list.scan(String.valueOf(value));
		AdmittanceListEntry entry = (AdmittanceListEntry) list.getModel().getElementAt(0);
		// Polls for up to 100 × 100 ms = 10 s while the row still shows "Verifiserer", then
		// returns it as it is.
		for (int i = 0; i < 100 && "Verifiserer".equals(entry.getText()); i++) {
			Thread.sleep(100);
		}
		return entry;
	}

	@Test
	public void validTicketIsMarkedUsedAndRefusedTheSecondTime() throws Exception {
		long ticketID = ticket();
		AdmittanceListEntry first = scan(ticketID);
		assertEquals("Innslipptest", first.getText());
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and used = 1 and used_by = 1", ticketID));

		// The same id again must be refused, and the details must name the user of the first scan.
		AdmittanceListEntry second = scan(ticketID);
		assertEquals(ticketID + " er brukt", second.getText());
		assertTrue(second.getDetails().endsWith("av admin"));
	}

	@Test
	public void unknownTicketIsRefused() throws Exception {
		AdmittanceListEntry entry = scan(999999999L);
		assertEquals("Fant ikke 999999999", entry.getText());
	}
}
