/*
 * Callback that Connection fires after logout, once the session state is cleared.
 */
package com.dx.ebillett.connection;

public interface DisconnectedListener {

	public void disconnected();

}
