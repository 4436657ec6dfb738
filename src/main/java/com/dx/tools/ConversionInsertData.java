/*
 * Loads serialized ConversionEntry objects back into the database. It opens an ODBC connection,
 * shows a ConversionInsertUI whose timer polls the current entry, then deserializes each .dmp file
 * in the output folder in name order and calls insertTable, exiting the JVM when done.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;

/**
 * Used to insert serialized conversion entries into the database.
 * 
 */
public class ConversionInsertData  {

	public static void main(String[] args) throws IOException, ClassNotFoundException, DatabaseException {

		String path = "c:\\konvertering\\kongsberg";
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:kongsberg");
		Database.setCloseResultSet(false);

		ConversionInsertUI ui = new ConversionInsertUI();
		GuiUtil.createFrame(ui, 400, 300);

		File cwd = new File(String.format("%s\\output", path));
		// listFiles returns null when the folder is missing, in which case Arrays.sort throws.
		File[] files = cwd.listFiles();
		Arrays.sort(files);

		for (int i = 0; i < files.length; i++) {

			File file = files[i];

			if (file.getName().endsWith(".dmp")) {

				System.out.println("reading" + file.getName());
				ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file));
				ConversionEntry conversionEntry = (ConversionEntry) inputStream.readObject();
				// Handing the entry to the UI before insertTable lets the one-second timer show
				// this table's progress while rows are inserted.
				ui.setEntry(conversionEntry);
				System.out.println("inserting " + file.getName());
				long start = System.currentTimeMillis();
				conversionEntry.insertTable();
				System.out.println(String.format("finished with %s, spent %ds\n", file.getName(), ((System.currentTimeMillis() - start) / 1000)));
			}
		}

		System.exit(0);
	}
}
