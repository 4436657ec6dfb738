package com.dx.csv;

/**
 * A line of an import file does not fit the import template.
 */
public class ImportException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by ImportTemplate.parse; the message names the missing column, its field and the
	 * line.
	 */
	public ImportException(String message) {
		super(message);
	}
}
