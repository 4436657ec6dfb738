package com.dx.csv;

import java.util.Map;

/**
 * Import handler interface provides access to single results per lines while importing
 * a file.
 */
public interface ImportHandler
{
	/**
	 * This method is called once for each imported line in the file.
	 * @param line the line as read from the file
	 * @param result map containing all parts from a single line
	 * @return true to continue import else abort
	 */
	boolean lineParsed(String line, Map<String, String> result);
}
