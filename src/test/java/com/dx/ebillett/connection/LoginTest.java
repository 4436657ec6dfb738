package com.dx.ebillett.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dx.tools.LocalDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login job against the services on this machine: the gateway stand-in, sshd (tunnel) and MariaDB.
 * Run .ci/services first; settings.xml in the working directory points loginHost at the gateway.
 */
public class LoginTest {

	@BeforeClass
	public static void startGateway() throws Exception {
		// The same program start the other tests log in through.
		LocalDatabase.startProgram("eBillett", "ebillett.exe");
	}

	@Test
	public void aWrongPasswordIsRefusedThenTheKnownUserGetsIn() throws Exception {
		try {
			// The wrong password is tried first, so a refused attempt is shown not to block the
			// right one.
			Connection.getInstance().login("admin", "wrong");
			fail("a wrong password must be refused");
		} catch (ConnectionException e) {
			// refused
		}
		AccessToken token = Connection.getInstance().login("admin", "admin");
		assertNotNull(token);
		assertEquals("admin", token.getUsername());
		// The admin belongs to partner 1.
		assertEquals(1, Connection.getInstance().getPartner().getPartnerID());
	}
}
