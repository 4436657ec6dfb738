/*
 * Copies serialized log records from a file into the xblogg table through an ODBC data source.
 * Each DefaultDataObject read from the stream becomes one insert built from its own non-null
 * columns. The loop ends when the stream yields a null object. Because every row's SQL is built
 * from that record's columns, records in the stream may carry different column sets.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class InsertXBLogg
{
	public static void main(String[] args) throws Exception
	{
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:tps_output");
		Database.setCloseResultSet(false);

		ObjectInputStream input = new ObjectInputStream(new FileInputStream("c:\\tps\\output.dat"));

        ArrayList<String> columnNames = new ArrayList<String>();
        ArrayList<Object> columnValues = new ArrayList<Object>();

		int row = 0;
		DefaultDataObject logEntry = (DefaultDataObject)input.readObject();
		while (logEntry != null)
		{
            // The lists are cleared and the buffers are rebuilt for every record, so no column
            // carries over from the previous row.
            columnNames.clear();
            columnValues.clear();
            StringBuffer columnNameBuf = new StringBuffer();
            StringBuffer columnValueBuf = new StringBuffer();

            Map<String, Object> values = logEntry.getValues();
            Set<String> columns = values.keySet();
            Iterator<String> stringIterator = columns.iterator();
			while (stringIterator.hasNext())
			{
				String column = stringIterator.next();
				Object value = values.get(column);
                // Null values and the ID column are left out. Names and values are added in the
                // same pass, so the placeholder order always matches the bound values.
                if (value != null) {
                    if (!column.equals("ID")) {
                        columnNames.add(column);
                        columnValues.add(value);
                    }
                }
            }

            // For example, the columns NAVN and DATO give "NAVN,DATO" and "?,?". The order follows
            // the map's iteration order.
            for (int i = 0; i < columnNames.size(); i++) {
                String column = columnNames.get(i);
                columnNameBuf.append(column);
                columnValueBuf.append("?");
                if (i < columnNames.size() - 1) {
                    columnNameBuf.append(",");
                    columnValueBuf.append(",");
                }
			}

            // Column names go straight into the SQL text, while the values are bound as
            // parameters.
            String sql = String.format("insert into xblogg (%s) values (%s)", columnNameBuf.toString(), columnValueBuf.toString());
            // Prints a zero-based running row number together with the statement, so progress can
            // be traced.
            System.out.println(String.format("%d: %s", row++, sql));
            Object[] v = columnValues.toArray(new Object[columnValues.size()]);
            Database.execute(sql, v);

            logEntry = (DefaultDataObject)input.readObject();
		}

		input.close();

		System.exit(0);
	}
}
