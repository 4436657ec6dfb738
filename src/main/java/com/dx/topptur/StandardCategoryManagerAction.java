/*
 * Action that opens the standard category manager at 640×480. It listens for connections so that
 * each connect enables it only when Connection.isAuthorized passes at level 1. disconnect does
 * nothing, so the action keeps its last enabled state. getDescription returns the same text as the
 * tooltip.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class StandardCategoryManagerAction extends GenericAction implements
	SecureObject, ConnectionListener
{
	
	public StandardCategoryManagerAction() {
		super("Kategorier", "Håndtere standard kategorier");
		
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new StandardCategoryManager().display(640, 480);
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));
	}

	public void disconnect() { }
	
	public String getDescription() {
		return "Håndtere standard kategorier";
	}

}
