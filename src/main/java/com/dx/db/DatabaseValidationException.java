package com.dx.db;

/** Thrown by validate() when an object may not be saved as it is. */
public class DatabaseValidationException extends DatabaseException
{
	/**
	 * Extends DatabaseException, so callers catching that also get validation failures.
	 */
	public DatabaseValidationException(String message)
	{
		super(message);
	}
}
