/*
 * Logs the user out by closing the shared connection with disconnect(false); when no connection is
 * open it does nothing.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;

import java.awt.event.ActionEvent;

public class LogoutAction extends GenericAction {
  public LogoutAction() {
    super("Logg ut", "Logg ut av applikasjonen", null, "control shift L");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final Connection connection = Connection.getInstance();
    if (connection.isConnected()) {
      connection.disconnect(false);
    }
  }
}
