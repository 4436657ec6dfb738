/*
 * Callbacks for a sale transaction that has completed with its total or was rolled back.
 */
package com.dx.ebillett.seats;

public interface TransactionListener {

  public void transactionCompleted(int total);
  
  public void transactionRolledBack();
}
