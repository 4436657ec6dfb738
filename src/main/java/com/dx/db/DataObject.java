package com.dx.db;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A row object: the statics load rows into objects of a subclass and create new ones; the
 * subclasses fill in how a row is read, compared, saved and deleted.
 */
public abstract class DataObject implements Serializable, Cloneable
{
	/**
	 * 1 new (not loaded), 2 loaded and current, 3 changed but not saved, 4 deleted. The
	 * subclasses that track it set it themselves.
	 */
	protected int state;

	/**
	 * Created lazily by getMonitor and transient, so a deserialized object starts with a fresh
	 * lock.
	 */
	private transient Monitor monitor;

	public DataObject()
	{
	}

	/** Reads the current row of the result set into this object. */
	protected abstract void loadData(ResultSet resultSet) throws SQLException;

	/** True when the object differs from this one in any field that is shown or saved. */
	public abstract boolean isChanged(DataObject object);

	/** Takes over the values of a freshly loaded copy of this object. */
	public abstract void update(DataObject object);

	public abstract boolean equals(Object object);

	/** Inserts a new row for this object. */
	public void create(Object... args) throws DatabaseException
	{
		throw new DatabaseException(getClass().getName() + " does not support creation");
	}

	public void save() throws DatabaseException
	{
		throw new DatabaseException(getClass().getName() + " does not support save");
	}

	public void delete() throws DatabaseException
	{
		throw new DatabaseException(getClass().getName() + " does not support deletion");
	}

	/** Throws DatabaseValidationException when the object may not be saved; accepts by default. */
	public void validate() throws DatabaseException
	{
	}

	public void lock()
	{
		getMonitor().lock();
	}

	public void unlock()
	{
		getMonitor().unlock();
	}

	/**
	 * Synchronized so that two first callers of lock cannot each create their own Monitor.
	 */
	private synchronized Monitor getMonitor()
	{
		if (monitor == null)
			monitor = new Monitor();
		return monitor;
	}

	/** A shallow copy that does not share the lock of this object. */
	public Object clone() throws CloneNotSupportedException
	{
		DataObject copy = (DataObject) super.clone();
		// Without this the copy would share the original's Monitor, and locking one would lock
		// both.
		copy.monitor = null;
		return copy;
	}

	/** True when the two arrays differ in length or in any element (nulls compare equal). */
	protected boolean isChanged(Object[] array1, Object[] array2)
	{
		// Neither array may be null; a null array throws NullPointerException.
		if (array1.length != array2.length)
			return true;
		for (int i = 0; i < array1.length; i++)
		{
			Object obj1 = array1[i];
			Object obj2 = array2[i];
			if (obj1 == null ? obj2 != null : !obj1.equals(obj2))
				return true;
		}
		return false;
	}

	/** Loads every row of the query on the default connection; an empty list when none. */
	public static <T extends DataObject> List<T> load(Class<T> objectType, String query, Object... args) throws DatabaseException
	{
		return Database.load(null, objectType, query, args);
	}

	/** Loads like load(Class, String, Object...) and lets DatabaseWatcher keep the container up to date. */
	public static <T extends DataObject> List<T> load(Class<T> objectType, DataObjectContainer container, String query, Object... args) throws DatabaseException
	{
		// The container is registered only after a successful load; a failing query throws and
		// nothing is watched.
		List<T> result = Database.load(null, objectType, query, args);
		if (container != null)
			DatabaseWatcher.getInstance().watch(container, objectType, new Query(query, args), result);
		return result;
	}

	/** Loads from the connection of the given name. */
	public static <T extends DataObject> List<T> load(DBConnectionName connectionName, Class<T> objectType, String query, Object... args) throws DatabaseException
	{
		// A null connection name, or one whose name is null, means the default connection.
		return Database.load(connectionName == null ? null : connectionName.getName(), objectType, query, args);
	}

	/** The first row of the query, or null when there is none. */
	public static <T extends DataObject> T loadSingle(Class<T> objectType, String query, Object... args) throws DatabaseException
	{
		// Every row is read and turned into an object, even though only the first is returned.
		List<T> result = load(objectType, query, args);
		return result.isEmpty() ? null : result.get(0);
	}

	/** Makes a new object of the type and lets it insert itself with create(args). */
	public static <T extends DataObject> T create(Class<T> objectType, Object... args) throws DatabaseException
	{
		T object = newObject(objectType);
		// A null varargs array becomes an empty one, so create(args) never receives null.
		object.create(args == null ? new Object[0] : args);
		return object;
	}

	static <T extends DataObject> T newObject(Class<T> objectType) throws DatabaseException
	{
		try
		{
			Constructor<T> constructor = objectType.getDeclaredConstructor();
			// Lets subclasses keep a private no-argument constructor.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (InvocationTargetException e)
		{
			// Unwraps the exception so the cause is what the constructor itself threw.
			throw new DatabaseException("Could not create " + objectType.getName(), e.getCause());
		} catch (Exception e)
		{
			throw new DatabaseException("Could not create " + objectType.getName(), e);
		}
	}
}
