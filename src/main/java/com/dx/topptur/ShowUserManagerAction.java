/*
 * Action that opens a 640×480 user manager window. It registers as a connection listener so that
 * each connect sets its enabled state from Connection.isAuthorized at level 1. A disconnect leaves
 * that state as it was.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class ShowUserManagerAction extends GenericAction implements
	ConnectionListener,
	SecureObject
{
	
	public ShowUserManagerAction() {
		super("Brukere", "Håndtere brukere");
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new UserManager().display(640, 480);
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));
	}

	public void disconnect() { }
	
	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return null;
	}

}
