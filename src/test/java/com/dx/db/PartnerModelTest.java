package com.dx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dx.ebillett.models.Partner;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data layer through the project's Partner model (table ixpartner). */
public class PartnerModelTest
{
	@BeforeClass
	public static void connect() throws Exception
	{
		Database.initialize("com.mysql.jdbc.Driver", DatabaseTest.URL, DatabaseTest.USER, DatabaseTest.PASSWORD);
		Database.execute("create table if not exists ixpartner (partner_id int not null auto_increment primary key, navn varchar(255), billettreklame varchar(255), "
				+ "ip_adresse varchar(255), port int, reservasjonsfrist int, bruk_tlf_res tinyint(1), web_avgift_pr_billett int, partners_andel_av_web_avgift_pr_billett int, "
				+ "webavgift_inkludert_i_pris tinyint(1), tillatt_bankkort_uten_terminal tinyint(1), efestival tinyint(1), belast_kred_k_avg int, bank_kto varchar(255), "
				+ "email varchar(255), host_id varchar(255), ikke_forskudd tinyint(1), passord varchar(255))");
		// Partner reads the password column too
		Database.execute("alter table ixpartner add column if not exists passord varchar(255)");
	}

	@Test
	public void partnerIsLoadedChangedSavedWatchedAndDeleted() throws Exception
	{
		String name = "Testpartner " + System.nanoTime();
		long id = Database.execute("insert into ixpartner (navn, billettreklame, reservasjonsfrist) values (?, ?, ?)", name, "Velkommen", 5);
		assertTrue(id > 0);

		DatabaseTest.Recorder recorder = new DatabaseTest.Recorder();
		List<Partner> partners = DataObject.load(Partner.class, recorder, "select * from ixpartner where navn = ?", name);
		assertEquals(1, partners.size());
		Partner partner = partners.get(0);
		assertEquals(id, partner.getPartnerID());
		assertEquals(5, partner.getReservationDays());

		Partner copy = DataObject.loadSingle(Partner.class, "select * from ixpartner where partner_id = ?", id);
		copy.setBillettReklame("God tur");
		copy.setReservationDays(2);
		copy.save();
		Partner saved = DataObject.loadSingle(Partner.class, "select * from ixpartner where partner_id = ?", id);
		assertEquals("God tur", saved.getBillettReklame());
		assertEquals(2, saved.getReservationDays());

		DatabaseWatcher.getInstance().reload(Partner.class);
		assertEquals(Arrays.asList(partner), recorder.changed);
		partner.update(recorder.changed.get(0));
		assertEquals("God tur", partner.getBillettReklame());

		Database.execute("delete from ixpartner where partner_id = ?", id);
		assertNull(DataObject.loadSingle(Partner.class, "select * from ixpartner where partner_id = ?", id));
		DatabaseWatcher.getInstance().reload(recorder);
		assertEquals(Arrays.asList(partner), recorder.removed);
		assertTrue(recorder.added.isEmpty());
		DatabaseWatcher.getInstance().release(recorder);
	}
}
