/*
 * Manages the single client session: login, the shared database connection and logout. login()
 * first sends the credentials to an HTTP gateway, which returns SSH tunnel and database
 * credentials; these set up the tunnel and Database before the user, partner, profile and
 * settlement condition are loaded and the login is logged. Registered ConnectionListeners are then
 * connected in order, with rollback on failure, and printers are initialized. The connected and
 * connecting flags, the AccessToken and the partner data are shared state read by the rest of the
 * client; setApplicationValues must run before login, because login reads those values.
 */
package com.dx.ebillett.connection;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerProfile;
import com.dx.ebillett.models.SettlementCondition;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.User;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.update.PatchException;
import com.dx.ebillett.version.Version;
import com.dx.net.SshTunnel;
import com.dx.net.SshTunnelService;
import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Connection implements DataObjectContainer {
	private static Connection instance = null;
	private ArrayList<ConnectionListener> listeners;
	private AccessToken accessToken;
	private boolean connected;
	private Partner partner;
	/**
	 * Highest numeric level allowed to log in; since lower numbers mean more rights, the default
	 * TICKET_SALE (9) admits all four defined levels.
	 */
	private int loginAuthorizationLevel;
	private PartnerProfile profile;
	private ArrayList<DisconnectedListener> disconnectListeners = new ArrayList<DisconnectedListener>();
	/**
	 * True only while a login is running; login uses it to reject overlapping calls.
	 */
	private boolean connecting = false;
	private ApplicationValues applicationValues;
	private SettlementCondition settlementCondition;
	
	private Connection() {
		listeners = new ArrayList<ConnectionListener>();
		connected = false;
		loginAuthorizationLevel = AuthorisationLevels.TICKET_SALE;
	}

	/**
	 * Creates the instance on the first call; later callers share it.
	 */
	public static Connection getInstance() {
		if (instance == null)
			instance = new Connection();
		
		return instance;
	}
	
	public ApplicationValues getApplicationValues() {
		return applicationValues;
	}
	
	public void setApplicationValues(ApplicationValues values) {
		applicationValues = values;
		values.setInstance(applicationValues);
		Logger.log(Logger.LogType.INFO, String.format("Starter %s (%s, %s)", values.getApplicationName(), Version.getInstance().getVersionString(), Version.getInstance().getFormattedDate()));

	}
	
	public void setLoginAuthorizationLevel(int newLevel) {
		loginAuthorizationLevel = newLevel;
	}
	
	public void addConnectionListener(ConnectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeConnectionListener(ConnectionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public Partner getPartner() {
		return partner;
	}

	public SettlementCondition getSettlementCondition() {
		return settlementCondition;
	}

	/**
	 * Returns null, without an error, when a session is already open or another login is running;
	 * otherwise returns the new token or throws ConnectionException with a user-facing message.
	 */
	public AccessToken login(String username, String password) throws ConnectionException {
		long start = System.currentTimeMillis();
		
		// Checking and setting connecting under one lock keeps two concurrent calls from both
		// starting a login.
		synchronized (this) {
			if (connected || connecting)
				return null;
			
			connecting = true;
		}
		
		
		try {
			String proxyStr = Settings.getInstance().getValue("proxy");
			IOUtil.configureProxy(proxyStr);
			
			LoadingPage.getInstance().showLoading("Kobler til");

			accessToken = new AccessToken();
			User user = null;
			user = tryLoginEbillett(username, password);
			accessToken.load(user);

			// Larger numbers mean fewer rights: with loginAuthorizationLevel 3 (DOOR) a user at 9
			// is refused and a user at 2 is let in; canLogin() returning false refuses everyone.
			if (accessToken.getAuthorizationLevel() > loginAuthorizationLevel ||
				applicationValues.canLogin() == false) {
				throw new ConnectionException(username + " har ikke rettigheter til å logge inn");
			}
			
			LoadingPage.getInstance().setText("Henter partnere");
			List<Partner> partners = DataObject.load(Partner.class, this, "select * from ixpartner where partner_id = ?", user.getPartnerID());
			
			if (partners.isEmpty() == true) {
				throw new ConnectionException("Kunne ikke finne partner for bruker " + username);
			}
			
			partner = partners.get(0);
			// The profile comes from the same partner row; get(0) on an empty result throws and
			// ends in the generic catch below.
			profile = DataObject.load(PartnerProfile.class, "select * from ixpartner where partner_id = ?", partner.getPartnerID()).get(0);
			List<SettlementCondition> settlementConditions = DataObject.load(SettlementCondition.class,
					"SELECT * FROM settlement_condition WHERE partner_id = ? AND type = 'culture' AND valid_from < NOW() ORDER BY id DESC LIMIT 1", partner.getPartnerID());
			
			// The query picks the newest culture condition already in force; without one, a
			// SettlementCondition built with 3 is used.
			if (settlementConditions == null || settlementConditions.size() == 0) {
				settlementCondition = new SettlementCondition(3);
			} else {
				settlementCondition = settlementConditions.get(0);
			}
			
			// Set before the listeners run; if a later step throws, the ConnectionException and
			// generic catch blocks below reset it.
			connected = true;

			Database.execute("insert into user_login_log (p_id, user_id, username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, ?, ?, date(now()), time(now()), 'ok', ?)",
					partner.getPartnerID(), user.getBrukerID(), username,  "", ApplicationValues.getInstance().getApplicationName());
			

			fireConnected();
			
			PrinterManager.initialize();

		} catch (SQLException e) {
			// A database failure is diagnosed by pinging a host: if the ping succeeds the message
			// points at the database connection, otherwise at the network itself.
			try {
				Util.ping("vendor.example");
				// at least there is internet
				throw new ConnectionException("Kunne ikke koble til: Sjekk nettverkstilkobling og at det er åpnet for databasetilkobling ut.", e);
			} catch (IOException e1) {
				// looks like there is no internet
				throw new ConnectionException("Kunne ikke koble til: Sjekk at netttilkoblingen er OK", e);
			}
		} catch (PatchException e) {
			throw new ConnectionException("Kunne ikke laste ned oppdatering: " + e.getMessage(), e);
		} catch (ConnectionException e) {
			e.printStackTrace();
			connected = false;
			
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			connected = false;
			throw new ConnectionException(e.getMessage(), e);
		} finally {
			// Runs on success and failure, so the loading page closes and a later login attempt is
			// allowed.
			LoadingPage.getInstance().dispose();
			connecting = false;
		}
		
		// Only reached on success; every failure leaves through a throw.
		System.out.println(String.format("Spent %dms login in", System.currentTimeMillis() - start));
		return accessToken;
		
	}

	private class DatabaseLoginInfo {
		String userName;
		String password;
		String host;
		String schema;
	}
	
	/**
	 * Splits user:password@tcp(host)/schema; for u:p@tcp(h)/s it yields userName u, password p,
	 * host h and schema s. Returns null when extract gives anything but four parts.
	 */
	private DatabaseLoginInfo parseConnectionString(String connectionString) {
		String matches[];
		matches = Util.extract(connectionString, "(.*):(.*)@tcp\\((.*)\\)/(.*)");
		if (matches.length == 4) {
			DatabaseLoginInfo databaseLoginInfo = new DatabaseLoginInfo();
			databaseLoginInfo.userName = matches[0];
			databaseLoginInfo.password = matches[1];
			databaseLoginInfo.host = matches[2];
			databaseLoginInfo.schema = matches[3];
			
			return databaseLoginInfo;
		}
		
		return null;
	}
	
	/**
	 * Authenticates against the gateway and prepares the database; returns the active User row for
	 * the gateway's user id or throws ConnectionException.
	 */
	private User tryLoginEbillett(String username, String password) throws DatabaseException, IOException, ConnectionException {
		
		URL loginHost = new URL(Settings.getInstance().getValue("loginHost", "https://gateway.tickets.example") + "/login");
		HashMap<String, String> credentials = new HashMap<String, String>();
		credentials.put("username", username);
		credentials.put("password", password);
		URLConnection connection = IOUtil.doPost(loginHost, credentials);
		String result = new String(IOUtil.readFully(connection.getInputStream()));
		
		JSONParser jsonParser = JsonParserFactory.getInstance().newJsonParser();
		Map json = jsonParser.parseJson(result);
		String sshHost = (String)Util.getByPath(json, "tunnel.host", null);
		String sshUser = (String)Util.getByPath(json, "tunnel.username", null);
		String sshPassword = (String)Util.getByPath(json, "tunnel.password", null);
		String dbConnectionString = (String)Util.getByPath(json, "database.connection_string", null);
		DatabaseLoginInfo databaseLoginInfo = parseConnectionString(dbConnectionString);
		if (databaseLoginInfo == null) {
			throw new ConnectionException("Unable to obtain connection info");
		}
		// user.id defaults to 0 when absent; a present value must be an Integer for this cast.
		int userId = (int)Util.getByPath(json, "user.id", 0);
		
		// The tunnel service is initialized before Database, whose connection gets an SshTunnel to
		// the host from the connection string on port 3306 instead of naming that host in the URL.
		SshTunnelService.initialize(sshHost, sshUser, sshPassword);

		String url = String.format("jdbc:mysql://localhost:0/%s?dontTrackOpenResources=false", databaseLoginInfo.schema);
		Database.initialize("com.mysql.jdbc.Driver", url , databaseLoginInfo.userName, databaseLoginInfo.password, new SshTunnel(databaseLoginInfo.host, 3306));
		
		// Only users whose inaktiv flag is null or false count as valid.
		List users = DataObject.load(User.class, "select * from ixusers where user_id = ? and (inaktiv is null or not inaktiv)", userId);

		if (users != null && users.size() > 0) {

			return (User)users.get(0);

		} else {

			// A missing or inactive user is recorded as a failed login with the public address
			// before the error is thrown.
			Database.execute("insert into user_login_log (username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, date(now()), time(now()), 'failed', ?)", username, IOUtil.getPublicAddress(), ApplicationValues.getInstance().getApplicationName());
			throw new ConnectionException("Ugyldig bruker eller passord");
		}
		
	}

	public PartnerProfile getProfile() {
		return profile;
	}
	
	/**
	 * Shows the reason to the user, then logs out without exiting.
	 */
	public void disconnect(String message) {
		MainFrame.showError(message, "Disconnecting");
		disconnect(false);
	}
	
	/**
	 * With no open session this exits the process at once, whatever exit says. Otherwise the
	 * logout is handed to GuiUtil.runNotSwingSafeLater and may finish after this method returns.
	 */
	public void disconnect(boolean exit) {
		if (connected) {
			GuiUtil.runNotSwingSafeLater(new Runnable() {
				
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Logger ut...");
						// Listeners are told first while the session still exists, then database
						// watches are released, the token is cleared and the flag is reset, and
						// only then do DisconnectedListeners run.
						fireDisconnecting();
						Setup.disconnect();
						DatabaseWatcher.getInstance().release(accessToken);
						DatabaseWatcher.getInstance().release(Connection.this);
						accessToken = null;
						connected = false;
						fireDisconnected();
						
						// Exiting after fireDisconnected lets DisconnectedListeners run before the
						// process ends.
						if (exit) {
							System.exit(0);
						}
						
	
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			});
		}
		else {
			System.exit(0);
		}
	}
	
	private void fireDisconnecting() {
		synchronized (listeners) {
			// Iterating a copy lets a listener change the listener list from its disconnect
			// without disturbing the loop; each failure is handled so the rest still run.
			ArrayList<ConnectionListener> copy = new ArrayList<ConnectionListener>(listeners);

			for (int i = 0; i < copy.size(); i++) {
				try {
					copy.get(i).disconnect();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}
	
	
	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Connects listeners in registration order, showing each one's description on the loading
	 * page. If one throws, those already connected are disconnected and the exception is rethrown:
	 * with listeners A, B and C and B failing, A is disconnected and C is never connected.
	 */
	private void fireConnected() throws Exception {
		ArrayList<ConnectionListener> connectedListeners = new ArrayList<ConnectionListener>();
		
		try {
			synchronized (listeners) {
				
				for (int i = 0; i < listeners.size(); i++) {
					ConnectionListener connectionListener = listeners.get(i);
					
					String description = connectionListener.getDescription();
					if (description != null) {
						LoadingPage.getInstance().setText(description);
					}
					
					long start = System.currentTimeMillis();
					connectionListener.connect();
					Logger.log(Logger.LogType.DEBUG, "%s brukte %dms", connectionListener.getClass().getName(), System.currentTimeMillis() - start);
					connectedListeners.add(connectionListener);
				}
			}
		} catch (Exception e) {
			
			for (int i = 0; i < connectedListeners.size(); i++) {
				ConnectionListener listener = connectedListeners.get(i);
				try {
					listener.disconnect();
				} catch (Exception ee) {
					ExceptionHandler.handle(ee);
				}
			}
			
			throw e;
		}
	}
	
	private void fireDisconnected() {
		for (int i = 0; i < disconnectListeners.size(); i++) {
			disconnectListeners.get(i).disconnected();
		}
	}
	
	/**
	 * Checks if the logged in user is authorized to access some securedObject.
	 * Returns false if no user has been logged in. Really just a short-hand access
	 * method to the instance.
	 *  
	 * @param secureObject
	 * @return
	 */
	public static boolean isAuthorized(final SecureObject secureObject) {
		// Lower numbers mean more rights, so the object's level must be at or above the user's: a
		// DOOR user (3) may access objects at 3 or 9 but not at 2 or 1.
		return getInstance().isConnected()
				&&
			   secureObject.getAuthorizationLevel() >= instance.accessToken.getAuthorizationLevel();
	}
	
	public boolean isConnecting() {
		return connecting;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Connection is passed as the container when partners are loaded in login; all three handlers
	 * ignore the calls.
	 */
	public void objectsRemoved(List objects) {
		
		
	}


	public void objectsAdded(List objects) {

		
	}

	public void objectsChanged(List objects) {


	}
	
	public void addDisconnectListener(DisconnectedListener listener) {
		disconnectListeners.add(listener);
	}
	
	public void removeDisconnectListener(DisconnectedListener listener) {
		disconnectListeners.remove(listener);
	}

}
