package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of rows, one object per row; subclasses give the columns.
 */
public abstract class DXAbstractTableModel<T> extends AbstractTableModel {

	/**
	 * Code that changes this list directly must fire the matching table events itself.
	 */
	protected List<T> data = new ArrayList<T>();

	public int getRowCount() {
		return data.size();
	}

	public T get(int row) {
		return data.get(row);
	}

	/**
	 * Appends the row and returns its index.
	 */
	public int add(T value) {
		data.add(value);
		int row = data.size() - 1;
		fireTableRowsInserted(row, row);
		return row;
	}

	public void addAll(List<? extends T> values) {
		if (values.isEmpty()) {
			return;
		}
		int first = data.size();
		data.addAll(values);
		// One event covers the whole appended range. For example, with 3 rows and 2 added, rows 3
		// to 4 are fired.
		fireTableRowsInserted(first, data.size() - 1);
	}

	/**
	 * Removes each of the values that is in the model.
	 */
	public void removeAll(List<? extends T> values) {
		for (T value : values) {
			remove(value);
		}
	}

	/**
	 * A copy of the rows, safe to use while the model changes.
	 */
	public List<T> copy() {
		return new ArrayList<T>(data);
	}

	public void insert(int row, T value) {
		data.add(row, value);
		fireTableRowsInserted(row, row);
	}

	public void remove(T value) {
		// indexOf uses equals, so only the first equal row is removed.
		int row = data.indexOf(value);
		if (row >= 0) {
			remove(row);
		}
	}

	public void remove(int row) {
		// A bad index throws before any event fires.
		data.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public int indexOf(T value) {
		return data.indexOf(value);
	}

	/**
	 * Repaints the row holding the value, if it is in the model.
	 */
	public void update(T value) {
		int row = data.indexOf(value);
		if (row >= 0) {
			fireTableRowsUpdated(row, row);
		}
	}

	public void clear() {
		// The size is read before clearing so the deleted range can be fired. Nothing fires when
		// the model was already empty.
		int size = data.size();
		data.clear();
		if (size > 0) {
			fireTableRowsDeleted(0, size - 1);
		}
	}
}
