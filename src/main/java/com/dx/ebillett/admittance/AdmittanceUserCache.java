/*
 * Keeps a process-wide map from user id to user name for the connected partner, so admittance
 * entries can show who used a ticket. connect() fills the map with one query, and the
 * DataObjectContainer callbacks keep it in step with removed, added and changed users.
 * disconnect() releases the watcher registration and empties the map. getUser() falls back to the
 * id itself when a name is unknown.
 */
package com.dx.ebillett.admittance;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.User;

import java.util.HashMap;
import java.util.List;

public class AdmittanceUserCache implements ConnectionListener, DataObjectContainer {
	private static AdmittanceUserCache instance;
	private HashMap<Long, String> userMap = new HashMap<Long, String>();
	
	private AdmittanceUserCache() {};
	
	public static AdmittanceUserCache getInstance() {
		if (instance == null) {
			instance = new AdmittanceUserCache();
		}
		return instance;
	}
	
	public static void setInstance(AdmittanceUserCache instance) {
		AdmittanceUserCache.instance = instance;
	}

	public void connect() throws Exception {
		List<User> users = DataObject.load(User.class, "select * from ixusers where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
		for (int i=0;i<users.size();i++) {
			User user = users.get(i);
			userMap.put(user.getBrukerID(), user.getBrukerNavn());
		}
	}

	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		userMap.clear();
	}

	public String getDescription() {
		return "Brukercache";
	}

	/**
	 * Each callback casts every object to User, so only User objects may be passed in.
	 */
	public void objectsRemoved(List<DataObject> objects) {
		for (int i=0;i<objects.size();i++) {
			User user = (User) objects.get(i);
			if (userMap.containsKey(user.getBrukerID())) {
				userMap.remove(user.getBrukerID());
			}
		}
	}

	/**
	 * Adds only ids that are not already present, so an existing name is kept.
	 */
	public void objectsAdded(List<DataObject> objects) {
		for (int i=0;i<objects.size();i++) {
			User user = (User) objects.get(i);
			if (!userMap.containsKey(user.getBrukerID())) {
				userMap.put(user.getBrukerID(), user.getBrukerNavn());
			}
		}
	}

	/**
	 * Updates only ids that are already present; unknown users are not added here.
	 */
	public void objectsChanged(List<DataObject> objects) {
		for (int i=0;i<objects.size();i++) {
			User user = (User) objects.get(i);
			if (userMap.containsKey(user.getBrukerID())) {
				userMap.remove(user.getBrukerID());
				userMap.put(user.getBrukerID(), user.getBrukerNavn());
			}
		}
	}

	/**
	 * Example: an unknown id 42 comes back as '42'.
	 */
	public String getUser(long userid) {
		String username = userMap.get(userid);
		if (username == null) {
			username = String.valueOf(userid);
		}
		return username;
	}
}
