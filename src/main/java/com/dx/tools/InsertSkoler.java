/*
 * Inserts one leverandor row per line of a fixed text file, all with the same partner and category
 * IDs. The name is the trimmed line, so a blank line inserts an empty name.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class InsertSkoler
{
	public static void main(String[] args)
	{
		try
		{
			Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertSkoler"));
			EBConnect.initialize();

			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\skoler.txt")));
			String line = in.readLine();
			while (line != null)
			{
				Database.execute("insert into leverandor (partner_id, navn, kategori_id) values (1143, ?, 829)", line.trim());
				line = in.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
	}
}
