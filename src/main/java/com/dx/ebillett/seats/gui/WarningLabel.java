/*
 * Provides one shared bold red 18 point label for warning text, created on first use by
 * getInstance. It registers itself with the connection so that a disconnect wipes any warning that
 * is still shown; connect leaves it unchanged.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

public class WarningLabel extends JLabel implements ConnectionListener {
	
	private static WarningLabel instance;
	
	private WarningLabel() {
		setFont(getFont().deriveFont(Font.BOLD, 18f));
		setForeground(Color.red);
		Connection.getInstance().addConnectionListener(this);
	}
	
	/**
	 * Created lazily on the first call, so the connection listener is registered only once the
	 * label is first requested.
	 */
	public static WarningLabel getInstance() {
		if (instance == null)
			instance = new WarningLabel();
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#connect()
	 */
	public void connect() throws Exception {}

	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#disconnect()
	 */
	public void disconnect() {
		// Clearing the text on disconnect keeps an old warning from still being shown after the
		// session ends.
		setText("");
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.connection.ConnectionListener#getDescription()
	 */
	public String getDescription() {
		return null;
	}

}
