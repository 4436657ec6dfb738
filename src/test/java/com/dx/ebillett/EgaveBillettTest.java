package com.dx.ebillett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.reports.EgavebillettReport;
import com.dx.reporting.ReportServletTest;
import com.dx.tools.LocalDatabase;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Gift-ticket redemption: a ticket number is looked up and listed once, and "Bruk" marks the
 * listed tickets used, which the day's "Oppgjør" counts. Skipped without a display.
 */
public class EgaveBillettTest {
	private static long showID;

	@BeforeClass
	public static void login() throws Exception {
		// the screen's table needs a display (drag and drop)
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		LocalDatabase.startProgram("eGavebillett", "egave.exe");
		Connection.getInstance().login("admin", "admin");
		LocalDatabase.initialize();
		showID = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats) "
				+ "values ('Bad', 'Gavekort', '10:00:00', '20:00:00', curdate(), curdate() + interval 1 year, 1, 1)");
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, 0, 100)", showID);
	}

	@AfterClass
	public static void removeShow() throws Exception {
		if (showID > 0) {
			Database.execute("delete from ixshow where frs_id = ?", showID);
		}
	}

	private static long ticket() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted) values (?, 'Gavekort', '300', 1, 0)", showID);
		long id = Database.execute("insert into ixshow_tickets (show_id, price_id, p_id, user_id, antall, price, date_time_sold, times_printed, kunde_id, kasse_nr) "
				+ "values (?, ?, 1, 1, 1, '300', now(), 0, 7, 2)", showID, priceID);
		Database.execute("update ixshow_tickets set ticket_id = ? where id = ?", id * 10, id);
		return id * 10;
	}

	private static void waitForEventThread() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void aScannedTicketIsListedOnceAndMarkedUsed() throws Exception {
		long number = ticket();
		EgaveBillett egave = new EgaveBillett();
		egave.handle(Arrays.asList(number));
		egave.handle(Arrays.asList(number));
		waitForEventThread();
		assertEquals(1, egave.tickets());
		String before = ReportServletTest.text(new EgavebillettReport().getUrl());

		egave.use();
		for (int i = 0; i < 100 && egave.tickets() > 0; i++) {
			Thread.sleep(50);
			waitForEventThread();
		}
		assertEquals(0, egave.tickets());
		// a credit ticket keeps its customer and register, which the lookup does not load
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where ticket_id = ? and used and used_by = 1 and kunde_id = 7 and kasse_nr = 2", number));
		// "Oppgjør" of today lists it and counts one more
		String after = ReportServletTest.text(new EgavebillettReport().getUrl());
		assertTrue(after, after.contains("\n" + number + " "));
		assertEquals(antall(before) + 1, antall(after));
	}

	private static int antall(String report) {
		return Integer.parseInt(report.replaceAll("(?s).*\nAntall (\\d+).*", "$1"));
	}

	@Test
	public void anUnknownNumberListsNothing() throws Exception {
		EgaveBillett egave = new EgaveBillett();
		egave.handle(Arrays.asList(ticket() + 1));
		waitForEventThread();
		assertTrue(egave.tickets() == 0);
	}
}
