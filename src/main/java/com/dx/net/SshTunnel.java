package com.dx.net;

import com.dx.common.Settings;

/**
 * A remote host and port reached through the SSH tunnel; keys the forwarded local ports in SshTunnelService.
 */
public class SshTunnel {

	/** The app server (/rmi/, /reports/), as seen from the SSH host. */
	public static final SshTunnel JAVA_HOST = new SshTunnel(
			Settings.getInstance().getValue("ebillett-server-host", "localhost"),
			Settings.getInstance().getValueAsInteger("ebillett-server", 8080));

	private final String host;
	private final int port;

	public SshTunnel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Equality and hash use host and port, so equal tunnels find the same map entry. A null host
	 * is allowed.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SshTunnel))
			return false;
		SshTunnel other = (SshTunnel) obj;
		return port == other.port && (host == null ? other.host == null : host.equals(other.host));
	}

	@Override
	public int hashCode() {
		return (host == null ? 0 : host.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return String.format("%s:%d", host, port);
	}
}
