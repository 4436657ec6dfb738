/*
 * Command-line tool that reads a semicolon-separated file and stores texts in the tekst table for
 * partner 0. Each line holds a text ID, a "no" text and an "en" text. For each language,
 * insertLang inserts a row when the text is non-empty and none exists yet, and otherwise updates
 * the row. The tool first sets application values and initialises the connection, then exits the
 * JVM when the file ends.
 */
package com.dx.ebillett.util;

import com.dx.common.DXStringTokenizer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InsertLanguages {
	
	public static void main(String args[]) throws IOException, DatabaseException
	{
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("insertlang"));
		EBConnect.initialize();
		
		File f = new File("c:\\tmp\\languages.csv");
		System.out.printf("Reading from file %s\n", f.getAbsolutePath());
		BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		
		String line = rd.readLine();
		while (line != null)
		{
			// Tokens after the third on a line are ignored.
			DXStringTokenizer tok = new DXStringTokenizer(line, ";");
			String text_id = tok.nextToken();
			String no = tok.nextToken();
			String en = tok.nextToken();
			
			insertLang("no", text_id, no);
			insertLang("en", text_id, en);
			
			line = rd.readLine();
		}
		
		System.out.println("Finished!");
		System.exit(0);
	}
	
	public static void insertLang(String lang, String id, String text) throws DatabaseException
	{
		// The update branch runs both when a row already exists and when the text is empty.
		if (text.length() > 0 && 
			Database.count("select count(*) from tekst where tekst_id = ? and sprak = ? and partner_id = 0", id, lang) == 0)
		{
			System.out.printf("inserting %s for language %s\n", id, lang);
			
			Database.execute("insert into tekst (tekst_id, sprak, partner_id, tekst) values (?, ?, 0, ?)", id, lang, text);
		}
		else
		{
			System.out.printf("Updating %s for language %s\n", id, lang);
			Database.execute("update tekst set tekst = ? where tekst_id = ? and partner_id = 0 and sprak = ?", text, id, lang);
		}
		
	}
}
