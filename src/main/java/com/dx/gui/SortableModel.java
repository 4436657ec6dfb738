package com.dx.gui;

/**
 * A table model that sorts its rows itself when SortableTable asks it to.
 */
public interface SortableModel {

	enum SortMode { NONE, ASC, DESC }

	/**
	 * column is a model index, or -1 when no column has been clicked.
	 */
	void sort(int column, SortMode sortMode);
}
