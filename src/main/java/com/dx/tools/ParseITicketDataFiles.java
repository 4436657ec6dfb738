/*
 * Builds one SQL script per ".txt" file in the working directory. Each file holds a header block
 * of lines with a 1-based column number and a quoted column name, followed by comma-separated data
 * lines. A first pass reads the header and infers a type for each column from the data lines. A
 * second pass writes a create-table statement and one insert per data line to output\<table>.sql.
 * The parse pass fills the column list, the types, the table name and the file name, and the
 * output pass reads all four, so the two calls must run in that order.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ParseITicketDataFiles {

	/**
	 * The table is parsed first, because createFile needs the column list and types that parseFile
	 * collects.
	 */
	public void parseFile(String fileName) throws IOException {
		iTicketTable ticketTable = new iTicketTable();
		ticketTable.parseFile(fileName);
		ticketTable.createFile();
	}

	public static void main(String[] args) throws IOException {
		ParseITicketDataFiles ticketDataFiles = new ParseITicketDataFiles();
		// The names passed on are relative, so they resolve against this same working directory.
		File cwd = new File(".");
		File files[] = cwd.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.getName().endsWith(".txt")) {
				ticketDataFiles.parseFile(file.getName());
			}
		}
	}

	private enum Type {

		string, integer, floating, date, time, datetime

	}

	/**
	 * Holds the state for one input file, filled by parseFile and then read by createFile.
	 */
	private class iTicketTable {

		String tableName;
		String fileName;
		HashMap<String, Type> columnTypes = new HashMap<String, Type>();
		ArrayList<String> columns = new ArrayList<String>();
		String dateRegexp = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
		String timeRegexp = "[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]*";
		String dateTimeRegexp = "[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]*";

		public void parseFile(String fileName) throws IOException {
			this.fileName = fileName;
			// The table name is the file name up to its last dot, lowercased, e.g. "Billett.txt"
			// gives "billett".
			tableName = (fileName.substring(0, fileName.lastIndexOf(".")))
					.toLowerCase();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));

			String line = null;
			// Counts the header lines accepted so far; the next header line must carry the number
			// headerRow + 1.
			int headerRow = 0;
			boolean header = true;

			System.out.println("Parsing file structure for " + fileName);
			while ((line = reader.readLine()) != null) {
				CSVStringTokenizer tokenizer = new CSVStringTokenizer(line);
				// A line such as "1,'Navn'" is taken as a header when its number is the next
				// expected one and its name starts with a quote; the name is stored without its
				// first and last characters. Any other line, including one whose first token is
				// not a number, ends the header and is handled as the first data line.
				if (header) {
					String strColumnNumber = tokenizer.nextToken();

					try {
						int columnNumber = Integer.parseInt(strColumnNumber);
						String columnName = tokenizer.nextToken();
						if (columnNumber == headerRow + 1
								&& columnName.startsWith("'")) {
							columns.add(columnName.substring(1, columnName
									.length() - 1));
							headerRow++;
						} else {
							header = false;
						}
					} catch (NumberFormatException e) {
						header = false;
					}

					if (header) {
						continue;
					}

					// Første datalinje: les linjen på nytt fra starten.
					tokenizer = new CSVStringTokenizer(line);
				}

				// Stays true only if every column on this line already had a type before the line
				// was read, which stops the scan; a column that only ever holds blank values keeps
				// scanning to end of file.
				boolean allTypes = true;
				int columnIndex = 0;
				String token = tokenizer.nextToken();
				while (token != null) {
					try {
						// Finn evt datatype
						// Sett datatype på tabellen
						// Sjekk om vi har funnet alle datatyper
						if (columnTypes.get(columns.get(columnIndex)) == null) {
							allTypes = false;
							Type type = getType(token);
							if (type != null) {
								columnTypes.put(columns.get(columnIndex), type);
							}
						}
					} catch (Exception e) {
						System.err.printf(line);
						e.printStackTrace();
						System.exit(1);
					}
					token = tokenizer.nextToken();
					++columnIndex;
				}
				if (allTypes) {
					break;
				}
			}
		}

		public void createFile() throws IOException {
			System.out.println("creating table " + tableName);
			PrintStream output = new PrintStream(new FileOutputStream(
					String.format("output\\%s.sql", tableName)));
			output.printf("create table %s (\r\n", tableName);
			for (int i = 0; i < columns.size(); ++i) {
				String column = columns.get(i);
				output
						.printf("\t%s %s", column, getType(columnTypes
								.get(column)));
				if (i < columns.size() - 1) {
					output.println(",\r");
				}
			}
			output.println("\r\n);");

			output.println();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));
			// Skips the header, which has exactly one line per column because each accepted header
			// line added one column.
			for (int i = 0; i < this.columns.size(); i++) {
				reader.readLine();
			}

			String line;
			while ((line = reader.readLine()) != null) {
				CSVStringTokenizer tokenizer = new CSVStringTokenizer(line);
				ArrayList<Integer> insertColumns = new ArrayList<Integer>();
				StringBuffer columnBuffer = new StringBuffer();
				int columnIndex = 0;
				String token = tokenizer.nextToken();
				while (token != null) {
					// Blank values are left out of both the column list and the value list, so
					// that column gets no value in the insert; other values are copied as they
					// stand, quotes included.
					if (token.trim().length() > 0) {
						columnBuffer.append(token);
						insertColumns.add(columnIndex);
						// With 3 columns and tokens "1", "'a'", " " this builds "1,'a',"; the
						// trailing comma is cut off below, giving "1,'a'".
						if (columnIndex < columns.size() - 1) {
							columnBuffer.append(",");
						}
					}
					token = tokenizer.nextToken();
					++columnIndex;
				}
				String columnInserts = columnBuffer.toString();
				if (columnInserts.endsWith(",")) {
					columnInserts = columnInserts.substring(0,
							columnInserts.length() - 1);
				}

				StringBuffer buf = new StringBuffer(String.format(
						"insert into %s (", this.tableName));
				for (int i = 0; i < insertColumns.size(); i++) {
					int index = insertColumns.get(i);
					String column = this.columns.get(index);
					buf.append(column);
					if (i < insertColumns.size() - 1) {
						buf.append(",");
					}
				}
				buf.append(") values (").append(columnInserts).append(");");
				output.println(buf.toString());
			}
		}

		/**
		 * A null type means the column never held a non-blank value in the scanned lines, so it
		 * falls back to varchar(255).
		 */
		private String getType(Type type) {
			if (type == null) {
				return "varchar(255)";
			}
			switch (type) {
				case string:
					return "varchar(255)";
				case integer:
					return "int";
				case floating:
					return "float";
				case date:
					return "date";
				case time:
					return "time";
				case datetime:
				default:
					return "datetime";
			}
		}

		/**
		 * Quoted tokens are tested as a whole against date, then datetime, then time, else string;
		 * unquoted ones are floating if they contain a dot, else integer, e.g. "'2010-05-01'"
		 * gives date, "12.5" floating, "42" integer, and a blank token gives null.
		 */
		private Type getType(String token) {
			if (token.trim().length() == 0) {
				return null;
			}
			if (token.startsWith("'")) {
				token = token.substring(1, token.length() - 1);
				if (token.matches(dateRegexp)) {
					return Type.date;
				} else if (token.matches(dateTimeRegexp)) {
					return Type.datetime;
				} else if (token.matches(timeRegexp)) {
					return Type.time;
				}
				return Type.string;
			}
			if (token.contains(".")) {
				return Type.floating;
			}
			return Type.integer;
		}

		private String parseHeader(String line) {
			return null;
		}
	}

};
