/*
 * Base for cached database objects: subclasses supply the table, key, fields and row loading
 * through loadData, and this class adds a per-instance lock and a field-by-field array comparison
 * for change detection. lock, unlock and tryLock all delegate to one Monitor. That Monitor is
 * transient and is rebuilt after deserialization, so a restored object still has a usable lock.
 * create, save, reload and delete each throw DatabaseException naming the concrete class.
 */
package com.dx.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class CacheDataObject extends DataObject implements Serializable, Changeable
{
	/**
	 * Transient because lock state must not travel with the serialized object; readObject replaces
	 * it.
	 */
	transient Monitor monitor = new Monitor();

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
	{
		in.defaultReadObject();
		// Without this the transient field would be null after deserialization, and every lock
		// call would throw NullPointerException.
		this.monitor = new Monitor();
	}

	/**
	 * Name of the key column; it stays id unless a subclass assigns another.
	 */
	protected String modelKey = "id";

	protected String modelTable = null;

	protected String[] modelFields = null;

	protected Class[] modelTypes = null;

	public void lock()
	{
		this.monitor.lock();
	}

	public void unlock()
	{
		this.monitor.unlock();
	}

	public boolean tryLock()
	{
		return this.monitor.tryLock();
	}

	public String getQuery()
	{
		// Selects every column of modelTable; if a subclass leaves modelTable null, the text
		// becomes SELECT * FROM null.
		return "SELECT * FROM " + this.modelTable;
	}

	/**
	 * Returns true at the first position where the arrays differ. Two nulls count as equal, and
	 * non-null values are compared with equals. For example, [1, null] against [1, null] gives
	 * false, while [1, null] against [1, 2] gives true. Arrays of different length count as
	 * changed, and neither array may be null.
	 */
	protected boolean isChanged(Object[] array1, Object[] array2)
	{
		if (array1.length != array2.length)
			return true;

		for (int i = 0; i < array1.length; i++)
		{
			Object obj1 = array1[i];

			if ((obj1 == null) && (array2[i] != null))
				return true;
			if ((obj1 != null) && (array2[i] == null))
				return true;
			if ((obj1 != null) && (array2[i] != null))
			{
				if (!obj1.equals(array2[i]))
					return true;
			}
		}

		return false;
	}

	/**
	 * Rejects creation for any subclass that does not override it; the message names the concrete
	 * class.
	 */
	public void create(Object... values) throws com.dx.db.DatabaseException
	{
		throw new DatabaseException(getClass().getName()
				+ " does not support creation");
	}

	public void save() throws com.dx.db.DatabaseException
	{
		throw new DatabaseException(getClass().getName()
				+ " does not support save");
	}

	public void reload() throws com.dx.db.DatabaseException
	{
		throw new DatabaseException(getClass().getName()
				+ " does not support reload");
	}

	public void delete() throws com.dx.db.DatabaseException
	{
		throw new DatabaseException(getClass().getName()
				+ " does not support deletion");
	}

	public <T> T get(int field)
	{
		return null;
	}

	public <T> T get(String field)
	{
		return null;
	}

	public <T> void set(int field, Class<T> value)
	{
	}

	public <T> void set(String field, Class<T> value)
	{
		try
		{
			getClass().getField(field);
		} catch (Exception exception)
		{

		}
	}

	public boolean isChanged(Changeable cache)
	{
		return false;
	}

	public boolean isChanged(DataObject cache)
	{
		return false;
	}

	/**
	 * Subclasses fill their fields from the current row of resultSet.
	 */
	protected abstract void loadData(ResultSet resultSet)
			throws SQLException;

	public abstract boolean equals(Object object);

	public abstract void update(DataObject d);

	public static <T extends DataObject> List<T> load(Class<T> objectType,
			String query, Object... args) throws DatabaseException
	{

		return null;
	}

	public static <T extends DataObject> List<T> load(Class<T> objectType,
			DataObjectContainer container, String query, Object... args)
			throws DatabaseException
	{
		return null;
	}

	public static <T extends DataObject> T create(Class<T> objectType,
			Object... args) throws DatabaseException
	{
		return null;
	}

	private static <T extends DataObject> T createInstance(Class<T> objectType)
			throws DatabaseException
	{
		return null;
	}
}
