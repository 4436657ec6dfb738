/*
 * Declares three no-argument callbacks an implementer receives for transaction events.
 */
package com.dx.ebillett.models;

public interface TransactionListener {
	public void transactionReset();
	public void transactionCompleted();
	void lastTransactionRolledBack();
}
