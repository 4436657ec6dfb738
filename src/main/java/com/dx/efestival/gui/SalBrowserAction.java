/*
 * Menu action that opens the halls and locations browser in a 600 by 400 internal frame. The frame
 * is built on a new thread, so a database error while creating the browser is reported through the
 * main frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.SalBrowser;

import java.awt.event.ActionEvent;

public class SalBrowserAction extends GenericAction
{

	public SalBrowserAction() 
	{
		super("Saler/lokasjoner","Håndtere saler og lokasjoner");
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					new DXInternalFrame("Saler/lokasjoner",new SalBrowser()).display(600,400);
				} 
				catch (DatabaseException e1) 
				{
					MainFrame.showError(e1);
				}
			}
		}).start();

	}

}
