package com.dx.gui;

/**
 * A filter that is switched on and off by a named checkbox.
 */
public interface CheckboxSearchFilter {

	String getName();

	boolean defaultSelected();

	/**
	 * Called with the checkbox state. defaultSelected gives the starting state.
	 */
	void filter(boolean selected);
}
