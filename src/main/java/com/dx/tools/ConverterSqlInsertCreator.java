/*
 * Builds SQL script files from XML table definitions. It reads connection settings from
 * iconvert.ini in the folder given as the first argument, or the current one, and opens two
 * database connections. It reads the first line of dato.txt into DATO, then turns each .xml file
 * in input-files, in name order, into a ConversionEntry. Each entry's statements go to a .sql file
 * of the same base name in output, after a use 'dx'; line.
 */
package com.dx.tools;

import com.dx.common.IniFile;
import com.dx.db.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Can be used to convert old theatre data to dx format using xml configuration.
 * 
 */
public class ConverterSqlInsertCreator {

	/**
	 * Replaces {$fdato} in each entry's source query; it must be set before any ConversionEntry is
	 * built, which is why dato.txt is read before the loop.
	 */
	public static String DATO = null;

	public static void main(String[] args) throws Exception {

		String path = ".";
		if (args.length > 0) {
			path = args[0];
		}

		IniFile iniFile = new IniFile(new File(path, "iconvert.ini"));
		Properties dxSection = iniFile.getSection("dx");
		String mysqlUrl = dxSection.getProperty("url");

		Properties iticketSection = iniFile.getSection("iticket");
		String iticketUrl = iticketSection.getProperty("url");

		// Connect to the mysql database
		Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://" + mysqlUrl + "/" + "dx", dxSection.getProperty("user"), dxSection.getProperty("password"), "dx");

		// Connect to the sybase database with iticket data

		Database.initialize("com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:" + iticketUrl, iticketSection.getProperty("user"), iticketSection.getProperty("password"));
		File cwd = new File(path + "\\input-files");
		File[] files = cwd.listFiles();

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path, "dato.txt"))));
		DATO = reader.readLine();
		reader.close();

		Arrays.sort(files);

		for (int i = 0; i < files.length; i++) {

			File file = files[i];

			if (file.getName().endsWith(".xml")) {
				// Convert the table and write it to file

				System.out.println("Reading table " + file.getName());
				ConversionEntry entry = new ConversionEntry(file);
				String filename = file.getName();
				// The output folder must already exist, since FileOutputStream does not create
				// directories.
				FileOutputStream out = new FileOutputStream(String.format("%s\\output\\%s.sql", path, filename.substring(0, filename.lastIndexOf("."))));
				PrintStream output = new PrintStream(out);
				output.println("use 'dx';");
				entry.writeSql(output);
				out.close();

			}
		}

		System.exit(0);
	}
}
