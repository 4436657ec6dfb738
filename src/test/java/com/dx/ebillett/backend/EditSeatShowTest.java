package com.dx.ebillett.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dx.db.Database;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.tools.LocalDatabase;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * eAdmin as started: a show with numbered seats is in its model with its categories, which the
 * show editor ("Endre") reads, and the hall cache answers for it while a hall has no versions.
 */
public class EditSeatShowTest {

	@Test
	public void showWithSeatsHasItsCategories() throws Exception {
		// Backend.main opens windows, so a headless run marks the test skipped.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		LocalDatabase.startGateway();
		LocalDatabase.initialize();
		// Dated tomorrow; 6 seats match the 6 places for sale in ixshow_sale.
		long id = Database.execute("insert into ixshow (sal, tittel, kl, ferdig_kl, dato, ferdig_dato, p_id, seats, kladd) "
				+ "values ('Storsalen', 'Setetest', '19:00:00', '21:00:00', curdate() + interval 1 day, curdate() + interval 1 day, 1, 6, 0)");
		Database.execute("insert into ixshow_sale (ixshow_id, solgt_antall, reservert_antall, totalt_antall_for_salg) values (?, 0, 0, 6)", id);
		Database.execute("insert into ixshow_prices (show_id, text, price, rank, deleted, mva_sats, mva_belop, minimum) values (?, 'Voksen', '150', 1, 0, 0, 0, 0)", id);
		// a hall with no versions yet, as a new hall is before its first version is saved
		long salID = Database.execute("insert into Sal (navn, p_id) values (?, ?)", "Tom sal " + System.nanoTime(), LocalDatabase.PARTNER_ID);
		// The rows are removed even when an assertion fails, the show's own rows before the show.
		try {
			Backend.main(new String[0]);
			Connection.getInstance().login("admin", "admin");
			Show show = InternalModel.getInstance().getShow(id);
			// The first category is the one price row inserted above.
			assertEquals("Voksen", InternalModel.getInstance().getCategories(show, true).get(0).getTekst());
			// the show list asks the hall cache for each show's hall; this show has none
			assertNull(SalCache.getInstance().getSal(show));
		} finally {
			Database.execute("delete from Sal where id = ?", salID);
			Database.execute("delete from ixshow_prices where show_id = ?", id);
			Database.execute("delete from ixshow_sale where ixshow_id = ?", id);
			Database.execute("delete from ixshow where frs_id = ?", id);
		}
	}
}
