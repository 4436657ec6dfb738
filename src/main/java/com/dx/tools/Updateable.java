/*
 * Progress source: processed count, total size and target table name.
 */
package com.dx.tools;

public interface Updateable {

	int getProcessed();

	int getSize();

	String getTable();
}
