/*
 * Maintains one shared SSH session and a map from each requested tunnel to the local port
 * forwarded to it. ensureConnect returns the stored port or asks the session for a new local
 * forward. The session is created lazily, on the first forward after initialize has supplied the
 * host and credentials. A thread started when the class loads checks every 10 seconds whether the
 * session dropped. If it did, that thread discards the session and calls reconnect, which forwards
 * every known tunnel again and records the new ports. All changes to the map and the session
 * happen while holding mutex.
 */
package com.dx.net;

import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.ebillett.connection.ConnectionException;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SshTunnelService {
	private static HashMap<SshTunnel,Integer> entries = new HashMap<SshTunnel, Integer>();
	private static String sshHost = null;
	private static String username = null;
	private static String password = null;
	private static Session session = null;
	private static JSch jsch = new JSch();
	/**
	 * This lock guards entries and session; the watcher thread, reconnect and the slow path of
	 * ensureConnect all take it.
	 */
	private static final Object mutex = new Object();
	static {
		//Start connection handler
		new Thread(new Runnable() {
			public void run() {
				while(true) {
					synchronized (mutex) {
						if (session != null) {
							// The session is set to null before reconnect, so the first
							// establishConnection inside it builds a fresh session. With no
							// tunnels stored, the session stays null until the next ensureConnect.
							if (!session.isConnected()) {
								// We have lost the connection, reconnect
								Logger.log(Logger.LogType.INFO, "SSH Connection lost...");
								session.disconnect();
								session = null;
								try {
									reconnect();
								}  catch (ConnectionException e) {
									ExceptionHandler.handle(e);
								}

							}
						}
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {}
				}
			}
		}, "ssh-connection-thread").start();
	}

	/**
	 * The credentials must be set before any tunnel is requested, otherwise establishConnection
	 * throws. When no tunnels are stored yet, the reconnect call here only stores the values and
	 * opens nothing.
	 */
	public static void initialize(String host, String username, String password) {
		SshTunnelService.sshHost = host;
		SshTunnelService.username = username;
		SshTunnelService.password = password;
		try {
			reconnect();
		} catch (ConnectionException e) {
			ExceptionHandler.handle(e);
		}
	}

	private static void reconnect() throws ConnectionException {
		HashMap<SshTunnel,Integer> add = new HashMap<SshTunnel, Integer>();
		synchronized (mutex) {
			Set<SshTunnel> tunnels = entries.keySet();
			// New ports are gathered in a separate map and merged after the loop, so entries is
			// never added to while its key set is being iterated. A tunnel whose new forward
			// returns 0 keeps its old entry.
			for (Iterator<SshTunnel> iterator = tunnels.iterator(); iterator.hasNext(); ) {
				SshTunnel tunnel =  iterator.next();
				int newPort = establishConnection(tunnel.getHost(), tunnel.getPort());
				if (newPort > 0) {
					// The old port is read here, before the entry is removed, so the log shows
					// both the old and the new value.
					Logger.log(Logger.LogType.INFO, String.format("Changed port on tunnel %s:%d from %d to %d", tunnel.getHost(), tunnel.getPort(), entries.get(tunnel), newPort));
					iterator.remove();
					add.put(tunnel,newPort);
				}
			}
			entries.putAll(add);
		}
	}

	public static int ensureConnect(SshTunnel tunnel) throws ConnectionException {
		// The fast path reads the map without the lock. The lock is taken only when no port is
		// stored yet.
		Integer port = entries.get(tunnel);
		if (port == null) {
			synchronized (mutex) {
				//Since we have entered the mutex we need to check again
				//if the port is still null as another connection might
				//have established the port while we waited on the mutex
				port = entries.get(tunnel);
				if (port == null) {
					port = establishConnection(tunnel.getHost(), tunnel.getPort());
					// A result of 0 means the forward failed, so nothing is stored and 0 is
					// returned. The next call for the same tunnel tries again.
					if (port > 0) {
						Logger.log(Logger.LogType.INFO, "Added SSH tunnel for %s:%d, bound to local port %d", tunnel.getHost(), tunnel.getPort(), port);
						entries.put(tunnel, port);
					}
				}
			}
		}
		Logger.log(Logger.LogType.INFO, String.format("%s is connected to local port %d", tunnel.toString(), port));
		return port;
	}

	public static int establishConnection(String remoteHost, int remotePort) throws ConnectionException {
		int port = 0;
		// All three of host, username and password must be set, or a ConnectionException is thrown
		// before any session is touched.
		if (sshHost != null && username != null && password != null) {
			try {
				if (session == null) {
					session = jsch.getSession(username, sshHost);
					session.setPassword(password);
					session.setConfig("StrictHostKeyChecking", "no");
					session.setConfig("compression_level", "9");
					if (IOUtil.useProxy()) {
						session.setProxy(new ProxyHTTP(IOUtil.getProxyHost(), IOUtil.getProxyPort()));
					}
					session.connect();
					Logger.log(Logger.LogType.INFO, "SSH Connection established");
				}
				// Passing 0 as the local port lets the system choose a free port, and
				// setPortForwardingL returns the port it bound.
				port = session.setPortForwardingL(0,remoteHost,remotePort);
			} catch (JSchException e) {
				// A JSchException is handed to the handler and not rethrown, so the caller
				// receives 0.
				ExceptionHandler.handle(e);
			}
		} else {
			throw new ConnectionException("Missing parameters to connect");
		}

		return port;
	}
}
