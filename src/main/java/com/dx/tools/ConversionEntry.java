/*
 * Turns one XML table definition into rows for one target table. The constructor reads the target
 * table name and a source query, then loads the source rows and optionally drops duplicates. It
 * then reads either a list of column elements or a handler class that takes over the row work.
 * writeSql prints one statement per row as text, while insertTable runs parameterized inserts or
 * passes each row to the handler. Each ColumnEntry converts the value at its position, and the
 * processed, size and table getters feed the ConversionInsertUI progress timer.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Serializable so a loaded entry can be read back by ConversionInsertData; its rows, columns,
 * table and handler go with it, while transient fields come back null or 0.
 */
public class ConversionEntry implements Serializable, Updateable {

	private transient String sql;
	private List<DefaultDataObject> data;
	private ArrayList<ColumnEntry> columns;
	private String table;
	/**
	 * Counts rows that insertTable has attempted, failed ones included; it is read by the progress
	 * timer and starts again at 0 after deserialization.
	 */
	private transient int processed = 0;
	/**
	 * Set to true and not reassigned in this class; it chooses which end of a row's byte array
	 * mapseat counts from.
	 */
	private boolean rightToLeft = true;
	private transient DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
	private transient DateFormat mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private transient DateFormat mysqlTimeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Non-null only when the XML has no columns element; it then replaces the column mapping in
	 * both insertTable and writeSql.
	 */
	private Handler handler;

	public ConversionEntry(File file) throws Exception {

		SAXReader reader = new SAXReader();
		Element root = reader.read(file).getRootElement();
		table = root.attributeValue("table");
		// The root needs a sql child element. DATO must be set before construction, because
		// String.replace throws NullPointerException when the replacement is null.
		sql = root.element("sql").getText().replace("{$fdato}", ConverterSqlInsertCreator.DATO);
		System.out.println(sql);

		columns = new ArrayList<>();
		Element element = root.element("columns");
		String unique = null;

		if (element != null) {

			// Names a source column whose values are used to drop duplicate rows after loading.
			unique = element.attributeValue("unique");
			Iterator iterator = element.elementIterator("column");

			while (iterator.hasNext()) {

				Element columnElement = (Element) iterator.next();
				// Column order matters: the i-th column element reads the source row's (i+1)-th
				// value in writeSql and insertRow.
				columns.add(new ColumnEntry(columnElement));
			}

		} else {

			Element handlerElement = root.element("handler");
			String strClass = handlerElement.attributeValue("class");
			// The named class needs a public no-argument constructor and must implement Handler;
			// initialize receives the handler element for its own settings.
			handler = (Handler) Class.forName(strClass).newInstance();
			handler.initialize(handlerElement);
		}

		// A blank query leaves data null, so getSize returns 0 and insertTable calls
		// handler.handle(null) once.
		if (sql.trim().length() > 0) {

			data = DataObject.load(DefaultDataObject.class, sql);
			if (unique != null) {

				ArrayList uniqueList = new ArrayList();
				Iterator<DefaultDataObject> dataIterator = data.iterator();

				while (dataIterator.hasNext()) {

					DefaultDataObject dataObject = dataIterator.next();
					Object value = dataObject.getValue(unique);

					// Keeps the first row for each value and removes later ones through the
					// iterator; rows whose value is null or an empty string are all kept. For
					// example, values A, B, A, "", "" keep rows 1, 2, 4 and 5.
					if (value != null) {
						if (!(value instanceof String) || ((String) value).length() > 0) {
							if (uniqueList.contains(value)) {
								dataIterator.remove();
							} else {
								uniqueList.add(value);
							}
						}
					}
				}
			}
		}
	}

	private static String rowColumns;

	static {

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 60; i++) {
			buf.append("RADH$" + (i + 1));
			if (i < 59) {
				buf.append(",");
			}
		}
		rowColumns = buf.toString();

	}

	/**
	 * Walks the rows in load order; a DatabaseException from one row is printed and the loop goes
	 * on.
	 */
	public void insertTable() throws DatabaseException {

		if (data != null) {

			for (int i = 0; i < data.size(); i++) {

				try {

					DefaultDataObject dataObject = data.get(i);
					if (handler == null) {
						insertRow(dataObject);
					} else {
						handler.handle(dataObject);
					}

				} catch (DatabaseException e) {
					e.printStackTrace();
				}

				processed++;
			}

		} else {
			// With no loaded data this path expects a handler to be configured.
			handler.handle(null);
		}
	}

	public int getProcessed() {
		return processed;
	}

	public String getTable() {
		return table;
	}

	public int getSize() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Prints one statement per row instead of running it; handler rows get a trailing semicolon
	 * added when missing and are skipped when getSqlString returns null.
	 */
	public void writeSql(PrintStream out) {

		for (int r = 0; r < getSize(); r++) {

			DefaultDataObject object = data.get(r);

			if (handler != null) {

				try {

					String sqlString = handler.getSqlString(object);
					if (sqlString != null) {

						if (!sqlString.trim().endsWith(";")) {
							sqlString += ";";
						}

						out.println(new String(sqlString.getBytes("UTF-8")));
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {

				StringBuffer columnNamesBuf = new StringBuffer();
				StringBuffer insertsBuf = new StringBuffer();
				ArrayList<Object> values = new ArrayList();

				for (int i = 0; i < columns.size(); i++) {

					Object value = object.getValue(i + 1);
					ColumnEntry column = columns.get(i);

					// A null value in a column without allownull leaves out both the name and the
					// value, so different rows can list different columns.
					if (value == null && !column.allowNull) {

						continue;
					}

					value = column.mapType(value, object);
					columnNamesBuf.append(column.name);
					columnNamesBuf.append(",");

					// Too-long strings are trimmed and then cut to length-1 characters. For
					// example, with length 10 a 15-character value keeps 9 characters.
					if (value instanceof String && column.length > 0 && ((String) value).length() > column.length) {
						value = value.toString().trim();
						value = ((String) value).substring(0, Math.min(((String) value).length(), column.length - 1));

						System.out.println(String.format("%s: %d, %s, %d (%s)", column.name, column.length, value.toString(), value.toString().length(), value.toString()));
						values.add(value);

					} else {

						// Time and date values become literal time2cla(...) and date2cla(...) call
						// text in HH:mm:ss or yyyy-MM-dd form; a Timestamp keeps only its time of
						// day.
						if (value instanceof Timestamp) {
							value = String.format("time2cla('%s')", mysqlTimeFormat.format((Timestamp) value));
						} else if (value instanceof Time) {
							value = String.format("time2cla('%s')", mysqlTimeFormat.format((Time) value));
						} else if (value instanceof java.sql.Date) {
							value = String.format("date2cla('%s')", mysqlDateFormat.format((java.sql.Date) value));
						} else if (value instanceof String) {
							value = value.toString().trim();

							if (column.length > 0 && ((String) value).length() > column.length) {
								System.out.println(String.format("%s (%d): %s (%d)", value.toString(), column.length, ((String) value).substring(0, column.length - 1), ((String) value).substring(0, column.length - 1).length()));
								value = ((String) value).substring(0, column.length - 1);
							}
						}

						values.add(value);
					}

					// Text starting with time2 or date2 is written unquoted so the call stays
					// intact. Other values are single-quoted with backslashes doubled and quotes
					// escaped, so O'Neil becomes 'O\'Neil'; null becomes the word null.
					if (value == null) {
						insertsBuf.append("null");
					} else {
						if (!value.toString().startsWith("time2") && !value.toString().startsWith("date2")) {
							insertsBuf.append(String.format("'%s'", value.toString().replace("\\", "\\\\").replace("'", "\\'")));
						} else {
							insertsBuf.append(String.format("%s", value.toString()));
						}
					}

					insertsBuf.append(",");
				}

				Object arrValues[] = values.toArray(new Object[values.size()]);
				String columnNames = columnNamesBuf.toString();
				if (columnNames.endsWith(",")) {
					columnNames = columnNames.substring(0, columnNames.length() - 1);
				}

				String inserts = insertsBuf.toString();
				if (inserts.endsWith(",")) {
					inserts = inserts.substring(0, inserts.length() - 1);
				}

				// Yields statements such as insert into t (a,b) values ('x',null); with one
				// trailing comma stripped from each list.
				String insertSQL = String.format("insert into %s (%s) values (%s);", table, columnNames, inserts);

				try {

					out.println(new String(insertSQL.getBytes("UTF-8")));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs one parameterized insert per row. Here a null source value always skips its column,
	 * whatever allownull says, and a failed insert is printed to stderr rather than thrown.
	 */
	private void insertRow(DefaultDataObject object) throws DatabaseException {

		StringBuffer columnNamesBuf = new StringBuffer();
		StringBuffer insertsBuf = new StringBuffer();
		ArrayList<Object> values = new ArrayList();

		for (int i = 0; i < columns.size(); i++) {

			Object value = object.getValue(i + 1);
			if (value == null) {
				continue;
			}

			// The placeholder and column name are added before mapping, so a value that maps to
			// null is still bound, as a null parameter.
			insertsBuf.append("?");

			ColumnEntry column = columns.get(i);
			value = column.mapType(value, object);
			columnNamesBuf.append(column.name);
			columnNamesBuf.append(",");
			insertsBuf.append(",");

			// Too-long strings are cut to the first length characters without trimming; with
			// length 4, abcdef binds abcd.
			if (value instanceof String && column.length > 0 && ((String) value).length() > column.length) {
				values.add(((String) value).substring(0, column.length));
				continue;
			}

			// Time values are rebound as Timestamp with the same millisecond value, so the driver
			// receives a full timestamp.
			if (value instanceof Timestamp) {
				value = new Timestamp(((Timestamp) value).getTime());
			} else if (value instanceof Time) {
				value = new Timestamp(((Time) value).getTime());
			} else if (value instanceof java.sql.Date) {
				value = new java.sql.Date(((java.sql.Date) value).getTime());
			} else if (value instanceof String) {
				value = value.toString().trim();
			}

			values.add(value);
		}

		Object arrValues[] = values.toArray(new Object[values.size()]);
		String columnNames = columnNamesBuf.toString();
		if (columnNames.endsWith(",")) {
			columnNames = columnNames.substring(0, columnNames.length() - 1);
		}

		String inserts = insertsBuf.toString();
		if (inserts.endsWith(",")) {
			inserts = inserts.substring(0, inserts.length() - 1);
		}

		String insertSQL = String.format("insert into %s (%s) values (%s)", table, columnNames, inserts);

		try {

			Database.execute(insertSQL, arrValues);

		} catch (DatabaseException e) {

			System.err.printf("%s (%s): %s\n", insertSQL, TextUtil.list(arrValues), e.getMessage());
		}
	}

	/**
	 * Holds one column element: target name, optional maximum length, type conversion, value map,
	 * numeric offset and row or seat remapping. As an inner class it uses the outer dateFormat and
	 * rightToLeft.
	 */
	private class ColumnEntry implements Serializable {

		String name;
		int length = 0;
		private String type = null;
		private HashMap<String, String> map;
		private int add = 0;
		private int mapSal = -1;
		private int mapRow = -1;
		private boolean doMapRow = false;
		private boolean allowNull = false;
		/**
		 * Caches per column the records loaded by getSal, keyed by the integer read from source
		 * position mapSal.
		 */
		private HashMap<Integer, DefaultDataObject> saler = new HashMap<>();

		private ColumnEntry(Element element) {

			name = element.attributeValue("name");
			String strLength = element.attributeValue("length");
			type = element.attributeValue("type");
			if (strLength != null) {
				// A non-numeric length or add attribute throws NumberFormatException and fails the
				// whole ConversionEntry constructor.
				length = Integer.valueOf(strLength);
			}
			String strAdd = element.attributeValue("add");
			if (strAdd != null) {
				add = Integer.valueOf(strAdd);
			}
			String allownull = element.attributeValue("allownull");
			if (allownull != null && allownull.equals("true")) {
				allowNull = true;
			}
			String strMap = element.attributeValue("map");
			if (strMap != null) {
				// The map attribute is a comma list of key=value pairs; with 1=A,2=B, source text
				// 1 becomes A. A pair without = throws StringIndexOutOfBoundsException.
				StringTokenizer tokenizer = new StringTokenizer(strMap, ",");
				map = new HashMap<>();

				while (tokenizer.hasMoreElements()) {
					String pair = tokenizer.nextToken();
					int index = pair.indexOf("=");
					String key = pair.substring(0, index);
					String value = pair.substring(index + 1);
					map.put(key, value);
				}
			}
			String strMapRow = element.attributeValue("maprow");
			if (strMapRow != null) {
				// maprow gives the source position whose value is the key for getSal, and turns on
				// row remapping for this column.
				mapSal = Integer.valueOf(strMapRow);
				doMapRow = true;
			}
			String mapSeat = element.attributeValue("mapseat");
			if (mapSeat != null) {
				StringTokenizer tokenizer = new StringTokenizer(mapSeat, ",");
				// mapseat takes two positions, such as 3,4: the first is the key for getSal and
				// the second holds the row number that mapseat passes to maprow.
				mapSal = Integer.valueOf(tokenizer.nextToken());
				mapRow = Integer.valueOf(tokenizer.nextToken());
			}
		}

		/**
		 * Runs map first, then the type step. Type long parses strings and truncates floats, and
		 * an unparsable string becomes Integer 0. Type string formats dates as yyMMdd. Finally add
		 * is added to Long or Integer results, so with long and add 100, "12" gives 112 and "x"
		 * gives 100.
		 */
		public Object mapType(Object value, DefaultDataObject object) {

			value = map(value, object);

			if (type == null) {
				return value;
			}

			try {
				if (type.equals("long")) {
					if (value instanceof String) {
						value = Long.valueOf(value.toString());
					} else if (value instanceof Float) {
						value = ((Float) value).longValue();
					}
				}

			} catch (NumberFormatException e) {
				value = 0;
			}

			if (type.equals("string") && value instanceof java.util.Date) {
				// After deserialization the transient format is null and is recreated as yyMMdd,
				// matching the initial format.
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat("yyMMdd");
				}

				return dateFormat.format((java.util.Date) value);
			}

			if (value instanceof Long) {
				value = (Long) value + add;
			}
			if (value instanceof Integer) {
				value = (Integer) value + add;
			}
			return value;
		}

		/**
		 * With a map and a non-null value, the mapped value is returned, which is null for unknown
		 * keys. A null value skips the map. Seat remapping wins over row remapping.
		 */
		private Object map(Object value, DefaultDataObject object) {

			if (map != null) {

				String key = value instanceof String ? (String) value : String.valueOf(value);
				String mapped = map.get(key);
				if (value != null) {
					return mapped;
				}
			}

			if (mapRow >= 0) {
				return mapseat(value, object);
			} else if (doMapRow) {
				return maprow(value, object);
			}

			return value;
		}

		/**
		 * Turns a seat ordinal, which must be an Integer, into a 1-based byte position within the
		 * mapped row. It counts the non-space bytes of RAD<row> and returns the position where the
		 * count reaches the seat. Right to left over X, space, X, seat 1 gives 3 and seat 2 gives
		 * 1. When no position matches, or loading fails, the seat comes back unchanged.
		 */
		private int mapseat(Object value, DefaultDataObject object) {

			int seat = (Integer) value;

			int row = maprow(object.getValue(mapRow), object);

			try {
				byte seats[] = ((byte[]) getSal(object).getValue("RAD" + row));
				int theSeatNumber = 0;

				if (rightToLeft) {
					for (int index = seats.length - 1; index >= 0; index--) {
						if (seats[index] != 0x20) {
							theSeatNumber++;
						}

						if (theSeatNumber == seat) {
							return index + 1;
						}
					}
				} else {
					for (int index = 0; index < seats.length; index++) {
						if (seats[index] != 0x20) {
							theSeatNumber++;
						}

						if (theSeatNumber == seat) {
							return index + 1;
						}
					}
				}
			} catch (DatabaseException e) {

				ExceptionHandler.handle(e);
			}

			return seat;
		}

		/**
		 * Loads one xsalpl record over the dx connection and caches it. Its saldata is split, from
		 * byte 500 on, into 60 slices of 60 bytes stored as RAD1 to RAD60, and each slice's
		 * non-space count is stored as length1 to length60. This needs at least 4100 bytes, and no
		 * matching record throws.
		 */
		private DefaultDataObject getSal(DefaultDataObject object) throws DatabaseException {

			Integer salNr = (Integer) object.getValue(mapSal);
			DefaultDataObject sal = saler.get(salNr);

			if (sal == null) {

				List<DefaultDataObject> rows = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);

				if (rows.size() <= 0) {
					throw new DatabaseException("Finner ikke sal " + salNr);
				}

				sal = rows.get(0);
				byte[] saldata = (byte[]) sal.getValue("saldata");

				for (int i = 0; i < 60; i++) {

					byte[] rad = new byte[60];
					System.arraycopy(saldata, 500 + i * 60, rad, 0, 60);
					sal.setValue(String.format("RAD%d", i + 1), rad);

					int seats = 0;

					for (int col = 0; col < 60; col++) {
						if (rad[col] != 0x20) {
							seats++;
						}
					}

					sal.setValue(String.format("length%d", i + 1), seats);
				}

				saler.put(salNr, sal);
			}

			return sal;
		}

		/**
		 * Maps an ordinal that counts only non-empty rows to a physical row from 1 to 60. If
		 * length1 is 0 and length2 and length3 are positive, row 1 gives 2 and row 2 gives 3.
		 * Otherwise the input comes back unchanged.
		 */
		private int maprow(Object value, DefaultDataObject object) {

			Integer row = (Integer) value;

			try {

				int theRowNumber = 0;
				DefaultDataObject sal = getSal(object);
				Integer salNr = (Integer) object.getValue(mapSal);

				for (int i = 1; i <= 60; i++) {

					int length = (Integer) sal.getValue(String.format("length%d", i));
					if (length > 0) {
						theRowNumber++;
					}

					if (row == theRowNumber) {
						return i;
					}
				}

			} catch (DatabaseException e) {
				ExceptionHandler.handle(e);
			}

			return row;
		}
	}
}
