/*
 * Action with the Ctrl+T shortcut that opens a fresh sale transaction dialog.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class TransactionLogAction extends GenericAction {
  
  public TransactionLogAction() {
    super("Transaksjoner", "Vis salgstransaksjoner", null, "control T");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // A new dialog each time, so it always loads current data.
    new TransactionLog().display();
  }
  
  


}
