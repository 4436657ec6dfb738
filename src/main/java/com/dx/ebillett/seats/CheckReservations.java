/*
 * Runs when a connection is made: asks the remote reservations service whether the current partner
 * has expired reservations and, if so, shows TEXT in the shared warning label; disconnect does
 * nothing and nothing here clears the label.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.gui.WarningLabel;
import com.dx.net.RemoteHttpProxy;

public class CheckReservations implements ConnectionListener
{
  public static final String TEXT = "Sjekk utgåtte reservasjoner";

  public void connect() throws Exception
  {
    boolean hasExpiredReservations = RemoteHttpProxy.getInstance(
        RemoteReservations.class).hasExpiredReservations(
        Connection.getInstance().getPartner());

    if (hasExpiredReservations)
    {
      WarningLabel.getInstance().setText(TEXT);
    }
  }

  public void disconnect()
  {
    // Do nothing on disconnect
  }

  public String getDescription()
  {
    return "Sjekker reservasjoner";
  }
}
