package com.dx.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sort state of a table: per column ascending (0), descending (1) or none (2), with the last
 * clicked column sorting first.
 */
public class TableSortParameters {

	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;
	public static final int NONE = 2;

	private List<Integer> columns = new ArrayList<Integer>();
	private Map<Integer, Integer> modes = new HashMap<Integer, Integer>();

	/**
	 * Steps the column none -> ascending -> descending -> none and makes it the first sort key.
	 */
	public void updateSorting(int column) {
		int mode = getSortMode(column);
		switch (mode) {
		case NONE:
			mode = ASCENDING;
			break;
		case ASCENDING:
			mode = DESCENDING;
			break;
		default:
			mode = NONE;
			break;
		}
		modes.put(column, mode);
		// Removes by Integer object, not by index, so each column appears once and moves to the
		// front.
		columns.remove(Integer.valueOf(column));
		columns.add(0, column);
	}

	public int getSortMode(int column) {
		Integer mode = modes.get(column);
		return mode == null ? NONE : mode;
	}

	/**
	 * " (n)" giving the column's place among the sorted columns when more than one is sorted,
	 * otherwise "".
	 */
	public String getSortDescription(int column) {
		if (getSortMode(column) == NONE) {
			return "";
		}
		int sorted = 0;
		int place = 0;
		for (Integer c : columns) {
			if (getSortMode(c) != NONE) {
				sorted++;
				// c is unboxed to compare with the int column, so any equal value matches, not
				// just cached Integers.
				if (c == column) {
					place = sorted;
				}
			}
		}
		// Columns 3 then 1 sorted, 3 clicked last: column 3 gives " (1)" and column 1 gives "
		// (2)".
		return sorted > 1 ? " (" + place + ")" : "";
	}

	/**
	 * The columns that have been clicked, the most recent first.
	 */
	public Iterator<Integer> iterator() {
		// Iterates a copy, so later updateSorting calls do not affect a caller mid-iteration.
		return new ArrayList<Integer>(columns).iterator();
	}
}
