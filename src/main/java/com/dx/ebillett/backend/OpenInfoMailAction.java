/*
 * Action that opens a new GetInfoMailAdresses window each time it fires, to fetch email addresses
 * for info and newsletters.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class OpenInfoMailAction extends GenericAction
{
  public OpenInfoMailAction()
  {
    super("Epost-adresser", "Hent epostadresser for info/nyhetsbrev");
  }

  public void actionPerformed(ActionEvent e)
  {
    new GetInfoMailAdresses().display();
  }
}
