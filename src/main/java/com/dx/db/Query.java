package com.dx.db;

import java.io.Serializable;
import java.util.Arrays;

/** An SQL statement with its parameter values. */
public class Query implements Serializable
{
	public String sql;

	public Object[] args;

	public Query(String sql, Object... args)
	{
		this.sql = sql;
		// A null array is stored as an empty one.
		this.args = args == null ? new Object[0] : args;
	}

	public void setArgs(Object... args)
	{
		this.args = args == null ? new Object[0] : args;
	}

	public String toString()
	{
		return sql + " " + Arrays.toString(args);
	}
}
