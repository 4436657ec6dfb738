/*
 * A bold label showing the total of the last completed sale as "Siste: <total>,-". The constructor
 * registers it with the shopping basket's transaction events and with the connection. It is
 * cleared when a transaction is rolled back or the connection disconnects, and it stays empty
 * until the next completed transaction.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;

public class LastTransactionLabel extends JLabel implements TransactionListener, ConnectionListener
{
	/**
	 * Formats per the default locale with at most two fraction digits; the int totals passed in
	 * have none.
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	public LastTransactionLabel()
	{
		setFont(getFont().deriveFont(Font.BOLD, 22));
		numberFormat.setMaximumFractionDigits(2);
		ShoppingBasket.getInstance().addTransactionListener(this);
		Connection.getInstance().addConnectionListener(this);
	}
	
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// The width is fixed at 220 so the label doesn't resize as its text changes, while the
		// height comes from the superclass.
		d.width = 220;
		return d;
	}
	
	private void clear()
	{
		setText("");
		setToolTipText(null);
	}

	@Override
	public void transactionCompleted(int total)
	{
		setText("Siste: " + numberFormat.format(total)+",-");
	}

	@Override
	public void transactionRolledBack()
	{
		clear();
	}

	@Override
	public void connect() throws Exception
	{
		
	}

	@Override
	public void disconnect()
	{
		clear();
	}
	
	@Override
	public String getDescription()
	{
		return null;
	}
}
