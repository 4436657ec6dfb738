package com.dx.gui;

/**
 * A table model that gives DXTable the width and header of each column.
 */
public interface ColumnModelCreator {

	/**
	 * Called once per column index, from 0 up to the column count.
	 */
	int getPrefferedWith(int column);

	String getHeaderValue(int column);
}
