package com.dx.gui;

/**
 * Tracks whether a time field differs from its value at construction or at the last clearChanges.
 */
public class TimeFieldChange extends DateFieldChange {

	/**
	 * Adds nothing to DateFieldChange beyond requiring a TimeField.
	 */
	public TimeFieldChange(TimeField field, ChangeListener listener) {
		super(field, listener);
	}
}
