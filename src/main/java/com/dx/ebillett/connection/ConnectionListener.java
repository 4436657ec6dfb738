/*
 * Callbacks that Connection runs at login, on failed-login rollback and at logout.
 */
package com.dx.ebillett.connection;

public interface ConnectionListener {
	
	public void connect() throws Exception;
	
	public void disconnect();
	
	public String getDescription();
}
