/*
 * Menu action that opens a new show editing pane each time it is used. It starts disabled, and
 * connect enables it only when Connection.isAuthorized accepts its authorization level of 1.
 * disconnect leaves the enabled state as it is.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class EditConsertAction extends GenericAction implements SecureObject, ConnectionListener {
	public EditConsertAction() {
		super("Forestillinger", "Håndtere forestillinger", null);
		setEnabled(false);
		Connection.getInstance().addConnectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		EditConsertPane newConsertPane = new EditConsertPane();
		newConsertPane.display();
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public void connect() throws Exception {
		setEnabled(Connection.isAuthorized(this));
	}

	public void disconnect() {

	}

	public String getDescription() {
		return "Editere konserter";
	}
}
