/*
 * Holds the logged-in user's identity and rights, copied from a User by load(), and answers
 * permission checks for the session. As a DataObjectContainer it reacts to changes in that user's
 * database record: removal, a changed authorization level or a flipped active flag each end the
 * session through Connection.disconnect with a message. As a ConnectionListener its disconnect()
 * releases it from the DatabaseWatcher, while connect() does nothing.
 */
package com.dx.ebillett.connection;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.User;
import com.dx.efestival.security.SecuritySettings;

import java.io.Serializable;
import java.util.List;

public class AccessToken implements DataObjectContainer, Serializable, ConnectionListener {

	private long partnerID;
	private long userID;
	private long locationPos;
	private int authorizationLevel;
	private boolean inactive;
	private String username;
	private String password;
	private SecuritySettings securitySettings = new SecuritySettings();
	private boolean ebillett;
	private User user;

	public AccessToken() {
		
	}
	
	public void load(User user) {
		this.user = user;
		this.partnerID = user.getPartnerID();
		this.userID = user.getBrukerID();
		this.locationPos = user.getLocationPos();
		this.authorizationLevel = user.getAuthorization();
		this.username = user.getBrukerNavn();
		// inactive receives the isActive() value, and objectsChanged compares it with the same
		// getter, so a change of that flag in either direction disconnects.
		this.inactive = user.isActive();
		this.password = user.getPassword();
		this.securitySettings.setSecuritySettings(user.getSecuritySettings().getSecuritySettings());
		this.ebillett = user.isEbillett();
	}
	
	public User getUser() {
		return user;
	}
	
	/**
	 * Level 1 (ADMIN in AuthorisationLevels) passes every check; any other level depends on
	 * whether the given setting is enabled in the copied security settings.
	 */
	public boolean isAuthorized(long setting) {

		return authorizationLevel == 1 || securitySettings.is(setting);
	}
	
	public boolean isEbillett() {
		return ebillett;
	}
	
	public long getPartnerID() {
		return partnerID;
	}

	public long getUserID() {
		return userID;
	}

	public long getLocationPos() {
		return locationPos;
	}

	public int getAuthorizationLevel() {
		return authorizationLevel;
	}
	
	public String getUsername() {
		return username;
	}

	public void objectsRemoved(List<DataObject> objects) {
		Connection.getInstance().disconnect(username + " har blitt fjernet");
	}


	public void objectsAdded(List<DataObject> objects) {
		
	}

	public void objectsChanged(List<DataObject> objects) {
		if (objects.isEmpty() == false) {
			
			// Only the first changed object is examined, and it must be a User.
			User changedUser = (User) objects.get(0);
			int newAuthLevel = changedUser.getAuthorization();
			
			if (newAuthLevel != this.authorizationLevel) {
				Connection.getInstance().disconnect(username + " har f\u00e5tt endret rettigheter, vennligst logg inn igjen");
			}

			if (inactive != changedUser.isActive()) {
				Connection.getInstance().disconnect(username + " er blitt inaktivert");
			}
			
			// The token is updated even after a disconnect was requested above; a level change and
			// an active change can each request a disconnect in the same call.
			this.authorizationLevel = newAuthLevel;
			this.partnerID = changedUser.getPartnerID();
			this.username = changedUser.getBrukerNavn();
			this.locationPos = changedUser.getLocationPos();
		}
	}

	public void connect() throws Exception {
		
	}

	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		
	}

	/**
	 * A null description tells Connection.fireConnected to leave the loading text unchanged.
	 */
	public String getDescription() {
		
		return null;
	}

	public String getPassword() {
		return password;
	}

}
