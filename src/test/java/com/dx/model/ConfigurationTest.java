package com.dx.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dx.db.Database;
import com.dx.tools.LocalDatabase;

/**
 * Configuration reads the logged-in partner's rows of konfigurasjon on login and forgets them on logout.
 */
public class ConfigurationTest {

	@Test
	public void readsThePartnersKonfigurasjonOnLogin() throws Exception {
		LocalDatabase.loginPartner();
		long partner = LocalDatabase.PARTNER_ID;
		// Clears leftovers from earlier runs for both partners before inserting.
		Database.execute("delete from konfigurasjon where partner_id in (?, ?) and parameter_id in ('stopp_timer_etter_start', 'vis_dato_kl_i_aktivitetsplanlegger')", partner, partner + 1);
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values ('stopp_timer_etter_start', ?, '3')", partner);
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values ('vis_dato_kl_i_aktivitetsplanlegger', ?, 'true')", partner);
		// The next partner's '9' must not be read, only the logged-in partner's '3'.
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values ('stopp_timer_etter_start', ?, '9')", partner + 1);
		try {
			Configuration configuration = Configuration.getInstance();
			configuration.connect();
			assertEquals("3", configuration.getValue("stopp_timer_etter_start"));
			assertTrue(configuration.getValueAsBoolean("vis_dato_kl_i_aktivitetsplanlegger"));
			assertNull(configuration.getValue("finnes_ikke"));
			// A missing parameter gives null, and false as a boolean.
			assertFalse(configuration.getValueAsBoolean("finnes_ikke"));

			configuration.disconnect();
			// After disconnect the values read at connect are gone.
			assertNull(configuration.getValue("stopp_timer_etter_start"));
		} finally {
			// Runs even when an assertion fails, so later runs start clean.
			Database.execute("delete from konfigurasjon where partner_id in (?, ?) and parameter_id in ('stopp_timer_etter_start', 'vis_dato_kl_i_aktivitetsplanlegger')", partner, partner + 1);
		}
	}
}
