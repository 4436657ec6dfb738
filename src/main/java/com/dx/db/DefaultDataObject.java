package com.dx.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** A row holding every column of the query, read by column label or 1-based index. */
public class DefaultDataObject extends DataObject
{
	/**
	 * Label to value, keeping the first column of each label; row and labels hold every column in
	 * query order, duplicates included.
	 */
	private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	private ArrayList<Object> row = new ArrayList<Object>();

	private ArrayList<String> labels = new ArrayList<String>();

	public DefaultDataObject()
	{
		state = 1;
	}

	protected void loadData(ResultSet result) throws SQLException
	{
		ResultSetMetaData meta = result.getMetaData();
		int count = meta.getColumnCount();
		for (int i = 1; i <= count; i++)
		{
			Object value;
			switch (meta.getColumnType(i))
			{
				case Types.TIMESTAMP:
					// Date, time and timestamp columns are read as their java.sql types, whatever
					// getObject would return for them.
					value = result.getTimestamp(i);
					break;
				case Types.DATE:
					value = result.getDate(i);
					break;
				case Types.TIME:
					value = result.getTime(i);
					break;
				default:
					value = result.getObject(i);
			}
			String label = meta.getColumnLabel(i);
			row.add(value);
			labels.add(label);
			// As with ResultSet.getObject(label), the first column of a label wins
			if (findKey(label) == null)
				values.put(label, value);
		}
		state = 2;
	}

	/**
	 * An exact match first, then the first key that is equal ignoring case.
	 */
	private String findKey(String label)
	{
		if (values.containsKey(label))
			return label;
		for (String key : values.keySet())
		{
			if (key.equalsIgnoreCase(label))
				return key;
		}
		return null;
	}

	/** The value of the column with this label (case does not matter), null when unknown. */
	public Object getValue(String label)
	{
		String key = findKey(label);
		return key == null ? null : values.get(key);
	}

	/** The value of the column at this 1-based position. */
	public Object getValue(int column)
	{
		// Positions start at 1 as in JDBC; 0 or a position past the end throws
		// IndexOutOfBoundsException.
		return row.get(column - 1);
	}

	public void setValue(String label, Object value)
	{
		String key = findKey(label);
		// Keeps the stored spelling of an existing label; only the first matching position in row
		// is set, and an unknown label is appended.
		values.put(key == null ? label : key, value);
		for (int i = 0; i < labels.size(); i++)
		{
			if (labels.get(i).equalsIgnoreCase(label))
			{
				row.set(i, value);
				return;
			}
		}
		labels.add(label);
		row.add(value);
	}

	/** True when the column has a value other than null. */
	public boolean isSet(String label)
	{
		return getValue(label) != null;
	}

	public Map<String, Object> getValues()
	{
		return values;
	}

	public boolean isChanged(DataObject object)
	{
		return !equals(object);
	}

	public void update(DataObject object)
	{
		DefaultDataObject that = (DefaultDataObject) object;
		values = new LinkedHashMap<String, Object>(that.values);
		row = new ArrayList<Object>(that.row);
		labels = new ArrayList<String>(that.labels);
	}

	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null || object.getClass() != getClass())
			return false;
		DefaultDataObject that = (DefaultDataObject) object;
		if (!values.keySet().equals(that.values.keySet()))
			return false;
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			// deepEquals makes byte array columns compare by content.
			if (!Objects.deepEquals(entry.getValue(), that.values.get(entry.getKey())))
				return false;
		}
		return true;
	}

	public int hashCode()
	{
		// Uses keys only, so equal objects always share a hash.
		return values.keySet().hashCode();
	}

	public String toString()
	{
		return values.toString();
	}
}
