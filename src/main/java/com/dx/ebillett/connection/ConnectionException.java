package com.dx.ebillett.connection;

/**
 * Login or connection (database, SSH tunnel, gateway) failed; the message is shown to the user.
 */
public class ConnectionException extends Exception {

	/**
	 * Fixed serial version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
