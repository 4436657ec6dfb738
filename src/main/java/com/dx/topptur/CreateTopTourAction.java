/*
 * Menu action that opens a new CreateTopTourDialog each time it fires, and registers with the
 * connection so that connect() enables it only when Connection.isAuthorized accepts its level of
 * 1.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;

public class CreateTopTourAction extends GenericAction implements ConnectionListener, SecureObject {
    public CreateTopTourAction() {
        super("Håndter topptur...", "Håndter topptur");
        Connection.getInstance().addConnectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        new CreateTopTourDialog().display();
    }

    public int getAuthorizationLevel() {
        return 1;
    }

    public void connect() throws Exception {
        setEnabled(Connection.isAuthorized(this));
    }

    /**
     * Disconnecting leaves the enabled state as it was.
     */
    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }
}
