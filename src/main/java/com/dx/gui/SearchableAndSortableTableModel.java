package com.dx.gui;

import javax.swing.table.TableModel;

/**
 * A table model that gives its own values to sort and search by.
 */
public interface SearchableAndSortableTableModel extends TableModel {

	/**
	 * Takes rows of this model, not view rows; sorting compares non-null results.
	 */
	Comparable getSortValue(int row, int column);

	Object getSearchValue(int row, int column);
}
