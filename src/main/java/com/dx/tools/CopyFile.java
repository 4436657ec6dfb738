/*
 * Copies the xforest2 rows whose arr_nr is below 491 into xforest over an ODBC connection, one
 * parameterized insert per row. Column names and values come from each row's own value map, so the
 * insert lists whatever columns the query returned, except ID. The first failing insert prints the
 * statement and its values and exits with status 1.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CopyFile {

	public static void main(String[] args) throws DatabaseException {

		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:drammen");
		Database.setCloseResultSet(false);
		List<DefaultDataObject> xforests = DataObject.load(DefaultDataObject.class, "select * from xforest2 where arr_nr < 491"); 

		for (int i = 0; i < xforests.size(); i++) {
			
			DefaultDataObject object = xforests.get(i);

			StringBuffer columnNamesBuf = new StringBuffer();
			StringBuffer insertsBuf = new StringBuffer();
			ArrayList<Object> values = new ArrayList();
			
			// Names, placeholders and values are appended in the same pass over the keys, so
			// placeholder i always binds value i, whatever order the map yields.
			Map<String, Object> map = object.getValues();
			Set<String> columns = map.keySet();
			Iterator<String> stringIterator = columns.iterator();

			while (stringIterator.hasNext()) {

				String columnName = stringIterator.next();
				
				// ID is not copied, so the target row takes whatever the xforest table supplies
				// for that column.
				if (columnName.equals("ID")) {
					continue;
				}

				Object value = map.get(columnName);

				columnNamesBuf.append(columnName);
				columnNamesBuf.append(",");
				insertsBuf.append("?");
				insertsBuf.append(",");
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

			String insertSQL = String.format("insert into xforest (%s) values (%s)", columnNames, inserts);

			try {

				Database.execute(insertSQL, arrValues);

			} catch (DatabaseException e) {

				System.err.printf("%s (%s): %s\n", insertSQL, TextUtil.list(arrValues), e.getMessage());
				System.exit(1);
			}
		}

		System.exit(0);
	}
}
