package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Partner;

import gateway.LoginGateway;

import java.lang.reflect.Field;
import java.net.BindException;

/**
 * The local MariaDB (db ebillett on 127.0.0.1, user/password ebillett) for tests; the settings
 * db-host, db-user and db-password (system properties) point elsewhere.
 */
public class LocalDatabase {
	public static final String DRIVER = "com.mysql.cj.jdbc.Driver";
	public static final long PARTNER_ID = 1;
	private static boolean initialized;

	public static String url() {
		return String.format("jdbc:mysql://%s:3306/ebillett?allowPublicKeyRetrieval=true&useSSL=false",
				System.getProperty("db-host", "127.0.0.1"));
	}

	public static synchronized void initialize() {
		if (!initialized) {
			Database.initialize(DRIVER, url(), System.getProperty("db-user", "ebillett"), System.getProperty("db-password", "ebillett"));
			initialized = true;
		}
	}

	/**
	 * As after a login to the demo partner (data.sql): the code reads the partner from Connection.
	 */
	public static void loginPartner() throws Exception {
		initialize();
		Partner partner = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", PARTNER_ID).get(0);
		Field field = Connection.class.getDeclaredField("partner");
		field.setAccessible(true);
		field.set(Connection.getInstance(), partner);
	}

	/** The login gateway stand-in, unless one already runs on this machine. */
	public static void startGateway() throws Exception {
		try {
			LoginGateway.main(new String[0]);
		} catch (BindException e) {
			// the gateway stand-in is already running
		}
	}

	/** As a program's start up to its login screen: the gateway, no loading page, the program's name. */
	public static void startProgram(String name, String exe) throws Exception {
		startGateway();
		LoadingPage.setSilent(true);
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues(name, exe));
	}
}
