package com.dx.db;

/** Name of a connection set up with Database.initialize(driver, url, user, password, name). */
public class DBConnectionName
{
	private String name;

	/**
	 * A null name makes DataObject.load use the default connection.
	 */
	public DBConnectionName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
