package com.dx.db;

/** A statement broke a key or constraint of the database (duplicate key, foreign key). */
public class ConstraintException extends DatabaseException
{
	/**
	 * Database chooses this when the SQL state starts with 23 or the driver reports an integrity
	 * violation.
	 */
	public ConstraintException(String message)
	{
		super(message);
	}

	public ConstraintException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
