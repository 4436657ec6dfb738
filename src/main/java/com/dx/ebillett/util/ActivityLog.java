/*
 * Queues activity descriptions from any thread and writes them to the aktivitets_log table on one
 * background thread. add appends under the list's lock and wakes the worker. run then moves the
 * pending entries into a private copy while holding that lock, and inserts each with the
 * connection's partner ID, user name and the database's current time, so callers never wait on the
 * database.
 */
package com.dx.ebillett.util;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.util.ArrayList;

public class ActivityLog extends Thread {
	private ArrayList<String> entries = new ArrayList<String>();
	
	private static ActivityLog instance = null;
	
	/**
	 * Starting the thread here means the first getInstance call also launches the writer loop.
	 */
	private ActivityLog()
	{
		super();
		start();
	}
	
	public static ActivityLog getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityLog();
		}
		
		return instance;
	}
	
	public void add(String description)
	{
		synchronized (entries)
		{
			entries.add(description);
			entries.notify();
		}
	}
	
	public void run()
	{
		ArrayList<String> copy = new ArrayList<String>();
		
		while (true)
		{
			synchronized (entries)
			{
				if (entries.size() == 0)
				{
					try
					{
						entries.wait();
					}
					catch (InterruptedException ignored)
					{
					}
				}
				
				copy.addAll(entries);
				entries.clear();
			}
			
			if (copy.size() > 0)
			{
				for (int i = 0; i < copy.size(); i++)
				{
					try
					{
						Database.execute("insert into aktivitets_log (p_id, bruker, tidspunkt, beskrivelse) values (?, ?, now(), ?)", 
								Connection.getInstance().getPartner().getPartnerID(), Connection.getInstance().getAccessToken().getUsername(), copy.get(i));
					}
					catch (DatabaseException ex)
					{
						// A failed insert is reported and only that entry is lost; the remaining
						// copied entries are still written.
						GuiUtil.showError(ex);
					}
				}
				
				copy.clear();
			}
		}
	}
}
