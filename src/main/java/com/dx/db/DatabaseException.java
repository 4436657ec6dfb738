package com.dx.db;

/** Checked failure of a database operation. */
public class DatabaseException extends Exception
{
	public DatabaseException(String message)
	{
		super(message);
	}

	public DatabaseException(Throwable cause)
	{
		// Takes over the cause's message; a null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public DatabaseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
