package com.dx.ebillett.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.ebillett.models.Show;
import com.dx.tools.LocalDatabase;

import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * eAdmin jobs on the database: a new show saved with the categories ticked in the show editor, and
 * an order created, renamed and deleted as the order list does it.
 */
public class NewShowTest {

	@BeforeClass
	public static void login() throws Exception {
		LocalDatabase.startProgram("eAdmin", "eadmin.exe");
		Connection.getInstance().login("admin", "admin");
		// eAdmin registers the order cache for the login; the order list reads it.
		OrdreCache.getInstance().connect();
	}

	@Test
	public void newShowIsSavedWithTheTickedCategory() throws Exception {
		String name = "Kategori " + System.nanoTime();
		// A unique name finds this row among the standard categories and lets the cleanup delete
		// it by text.
		Database.execute("insert into ixstd_prices (p_id, rank, text, not_on_web, minimum, mnemonic, auth_level) values (1, 99, ?, 0, 0, 'Q', 0)", name);
		// As EditShowPanel: the standard categories are rows of the category table, filled on the
		// event thread; the user ticks one and gives it a price.
		final SelectCategoryModel categories = new SelectCategoryModel(null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				categories.select(null);
			}
		});
		// Stays -1 if the name is not in the table; the assertion below then fails.
		int row = -1;
		for (int i = 0; i < categories.getRowCount(); i++) {
			if (name.equals(categories.getValueAt(i, 0))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		// Column 1 is the tick and column 2 the price, as the user sets them in the editor.
		categories.setValueAt(Boolean.TRUE, row, 1);
		categories.setValueAt(Float.valueOf(175f), row, 2);

		Show show = new Show(new Date());
		show.setTittel("Nyforestilling");
		show.setKladd(false);
		show.validate();
		// The show is saved first, so it has the id the prices are saved under.
		show.save();
		// The show must be set before categories.save().
		categories.setShow(show);
		categories.save();

		assertEquals(1, Database.count("select count(*) from ixshow where frs_id = ? and tittel = 'Nyforestilling' and p_id = 1", show.getShowID()));
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ? and text = ? and price = 175 and deleted = 0", show.getShowID(), name));
		// Unticked categories are not added to the show.
		assertEquals(1, Database.count("select count(*) from ixshow_prices where show_id = ?", show.getShowID()));
		Database.execute("delete from ixshow_prices where show_id = ?", show.getShowID());
		Database.execute("delete from ixshow where frs_id = ?", show.getShowID());
		Database.execute("delete from ixstd_prices where p_id = 1 and text = ?", name);
	}

	@Test
	public void orderIsCreatedRenamedAndDeleted() throws Exception {
		Ordre ordre = DataObject.create(Ordre.class);
		ordre.setName("Ny ordre");
		ordre.save();
		// The cache is reloaded so the new order is in it.
		OrdreCache.getInstance().synch();
		assertTrue(OrdreCache.getInstance().getOrdrer().contains(ordre));

		// The order is locked before it is changed and saved again, as the order list does it.
		ordre.lock();
		ordre.setName("Omdøpt ordre");
		ordre.save();
		assertEquals(1, Database.count("select count(*) from ordre where id = ? and navn = 'Omdøpt ordre' and p_id = 1", ordre.getOrdreID()));

		ordre.delete();
		OrdreCache.getInstance().synch();
		// The row is gone from the database and, after the reload, from the cache.
		assertEquals(0, Database.count("select count(*) from ordre where id = ?", ordre.getOrdreID()));
		assertFalse(OrdreCache.getInstance().getOrdrer().contains(ordre));
	}
}
