package com.dx.hentomat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dx.common.Settings;
import com.dx.common.SmoothLabel;
import com.dx.db.Database;
import com.dx.ebillett.models.TicketVar;
import com.dx.tools.LocalDatabase;
import com.dx.tools.ZebraOut;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pick-up: a swiped card finds the paid e-tickets not yet printed, prints them to the printer
 * stand-in and marks them printed.
 */
public class HentomatTest {
	/**
	 * Receipts keep only the first six and last four digits, "457199...7890", and the lookup must
	 * match the full number against that.
	 */
	private static final String CARD = "4571991234567890";
	private long showID, priceID, paid, unpaid, otherCard;
	private long ticketToPrint;

	@Before
	public void createTickets() throws Exception {
		LocalDatabase.initialize();
		showID = Database.execute("insert into ixshow (p_id, tittel, sal, dato, kl) values (?, 'Hentomat test', 'Sal 1', date(now()) + interval 1 day, '19:00')", LocalDatabase.PARTNER_ID);
		priceID = Database.execute("insert into ixshow_prices (show_id, partner_id, text, price) values (?, ?, 'Voksen', 200)", showID, LocalDatabase.PARTNER_ID);
		// Only ticketToPrint is paid (23), unprinted and without status. Each other ticket breaks
		// one of these: printed once, status "A", an unpaid receipt (0), or another card's last
		// four digits.
		paid = receipt(23, "457199...7890");
		unpaid = receipt(0, "457199...7890");
		otherCard = receipt(23, "457199...1111");
		ticketToPrint = ticket(paid, 0, null);
		ticket(paid, 1, null);
		ticket(paid, 0, "A");
		ticket(unpaid, 0, null);
		ticket(otherCard, 0, null);
	}

	private long receipt(int status, String cardNumber) throws Exception {
		return Database.execute("insert into ebreceipt (partner_id, frs_id, t_status, c_no, dato) values (?, ?, ?, ?, date(now()))", LocalDatabase.PARTNER_ID, showID, status, cardNumber);
	}

	private long ticket(long receiptID, int timesPrinted, String status) throws Exception {
		return Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, ebreceipt_id, antall, times_printed, status, used) values (?, ?, ?, ?, 1, ?, ?, 0)",
				LocalDatabase.PARTNER_ID, showID, priceID, receiptID, timesPrinted, status);
	}

	@After
	public void deleteTickets() throws Exception {
		Database.execute("delete from ixshow_tickets where show_id = ?", showID);
		Database.execute("delete from ebreceipt where frs_id = ?", showID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
	}

	@Test
	public void readsTheCardNumberFromEitherTrack() {
		// Track 1 starts with %B and ends the number at ^. Track 2 starts with ; and ends it at =.
		assertEquals(CARD, HentomatWedgeListener.getCardNumber("%B4571991234567890^NORDMANN/OLA^2512101000000?"));
		assertEquals(CARD, HentomatWedgeListener.getCardNumber(";4571991234567890=25121010000000000?"));
		// A track with no number gives null.
		assertNull(HentomatWedgeListener.getCardNumber("%E?"));
	}

	@Test
	public void findsOnlyPaidUnprintedTickets() throws Exception {
		List<TicketVar> tickets = HentomatWedgeListener.findTickets(CARD);
		assertEquals(1, tickets.size());
		assertEquals(ticketToPrint, tickets.get(0).getID());
	}

	@Test
	public void aSwipePrintsTheTicketsOnce() throws Exception {
		Settings.getInstance().setValue("printer-type", "ZEBRA_WINDOWS_PRINTER");
		// The output size before the swipe marks where this test's print begins.
		long size = ZebraOut.size();
		new HentomatWedgeListener(new SmoothLabel(), null).scan(";" + CARD + "=25121010000000000?");
		// The printed ticket carries show and price text in upper case.
		assertTrue(ZebraOut.after(size, "HENTOMAT TEST").contains("VOKSEN"));
		// Marking tickets printed may finish after scan returns, so this waits up to 50 × 100 ms =
		// 5 s.
		for (int i = 0; i < 50 && HentomatWedgeListener.findTickets(CARD).size() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, Database.count("select times_printed from ixshow_tickets where id = ?", ticketToPrint));
		assertEquals(0, HentomatWedgeListener.findTickets(CARD).size());
	}

	@Test
	public void anUnknownCardFindsNothing() throws Exception {
		assertEquals(0, HentomatWedgeListener.findTickets("5555550000004444").size());
	}
}
