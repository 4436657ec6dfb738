package com.dx.model;

import java.util.HashMap;
import java.util.List;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

/**
 * The logged-in partner's settings from table konfigurasjon (parameter_id, partner_id, verdi).
 * Created at start-up; loads on every login and forgets on logout.
 */
public class Configuration implements ConnectionListener {

	private static Configuration instance;

	private HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * The listener is registered before the connection check. A login after this point loads
	 * through connect(), and an existing login loads at once. A load error is only reported, and
	 * the values stay empty.
	 */
	private Configuration() {
		Connection.getInstance().addConnectionListener(this);
		if (Connection.getInstance().isConnected()) {
			try {
				load();
			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	public static synchronized Configuration getInstance() {
		if (instance == null)
			instance = new Configuration();
		return instance;
	}

	private void load() throws DatabaseException {
		List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class,
				"select parameter_id, verdi from konfigurasjon where partner_id = ?",
				Connection.getInstance().getPartner().getPartnerID());
		// A new map is filled outside the lock and then swapped in, so readers never see a partly
		// loaded set.
		HashMap<String, String> loaded = new HashMap<String, String>();
		for (DefaultDataObject row : rows) {
			Object value = row.getValue("verdi");
			// A null verdi is stored as null, so getValue returns the same as for an unset
			// parameter.
			loaded.put((String) row.getValue("parameter_id"), value != null ? value.toString() : null);
		}
		synchronized (this) {
			values = loaded;
		}
	}

	/** The value of the parameter for the logged-in partner; null if not set. */
	public synchronized String getValue(String key) {
		return values.get(key);
	}

	/** True when the parameter is set to true, 1 or ja. */
	public boolean getValueAsBoolean(String key) {
		String value = getValue(key);
		if (value == null)
			return false;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("ja");
	}

	public void connect() throws Exception {
		load();
	}

	/**
	 * The map is replaced rather than cleared, matching how load() swaps it.
	 */
	public synchronized void disconnect() {
		values = new HashMap<String, String>();
	}

	public String getDescription() {
		return "Laster konfigurasjon";
	}
}
