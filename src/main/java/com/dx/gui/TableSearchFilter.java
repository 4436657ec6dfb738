package com.dx.gui;

/**
 * Decides whether a row of a SearchAndSortTableModel is shown.
 */
public interface TableSearchFilter {

	/**
	 * Returns true to keep the row visible; row is an index into model.
	 */
	boolean matches(int row, SearchAndSortTableModel model);
}
