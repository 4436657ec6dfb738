package com.dx.gui;

/**
 * Something in an edit form that knows whether it differs from its original value.
 */
public interface Change {

	boolean isChanged();

	/**
	 * Makes the current value the original, so isChanged becomes false.
	 */
	void clearChanges();

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);

	void cleanup();
}
