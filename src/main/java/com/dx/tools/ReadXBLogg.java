/*
 * Connects through the JDBC-ODBC bridge, loads every xblogg row from a fixed date onward and
 * writes each as a serialized object to one output file. It prints the row count and a line per
 * object written, then exits.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ReadXBLogg
{
	public static void main(String[] args) throws Exception
	{
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:tps_input");
		Database.setCloseResultSet(false);
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream("c:\\tps\\output.dat"));
		List<DefaultDataObject> logEntries = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-05'}");
		System.out.println(String.format("%d entries", logEntries.size()));
		
		for (int i = 0; i < logEntries.size(); i++)
		{
			DefaultDataObject logEntry = logEntries.get(i);
			output.writeObject(logEntry);
			System.out.println(String.format("Wrote %d object", i));
		}

		output.close();
		System.exit(0);
	}
}
