/*
 * Toggle action for printing klippekort at sale. Its selected state is stored under the setting
 * "skriv-klippekort", read at construction with false as the default. Each invocation flips the
 * state, saves it, then calls printingChanged on every registered listener in registration order.
 * On connect it is enabled only if the connection authorizes level 2.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class ChangePrintAction extends GenericAction
    implements SecureObject, ConnectionListener {
  
  /**
   * No listener is ever removed, and one added twice is notified twice.
   */
  private ArrayList<ChangePrintListener> listeners = new ArrayList<ChangePrintListener>();
  
  public ChangePrintAction() {
    super("Skriv klippekort", "Skriv ut klippekort ved salg");
    setSelected(Settings.getInstance().getValueAsBoolean("skriv-klippekort", false));
    Connection.getInstance().addConnectionListener(this);
  }

  public void actionPerformed(ActionEvent evt) {
    setSelected(!isSelected());
    Settings.getInstance().setValue("skriv-klippekort", isSelected());
    for (int i = 0; i < listeners.size(); i++) {
      ChangePrintListener listener = listeners.get(i);
      listener.printingChanged(isSelected());
    }
  }

  public int getAuthorizationLevel() {
    return 2;
  }
  
  public void connect() throws Exception {
    setEnabled(Connection.isAuthorized(this));
  }

  public void disconnect() {
  }

  public String getDescription() {
    return null;
  }

  public void addChangePrintListener(ChangePrintListener listener) {
    listeners.add(listener);
  }

}
