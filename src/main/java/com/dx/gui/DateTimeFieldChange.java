package com.dx.gui;

/**
 * Tracks whether a date/time field differs from its value at construction or at the last clearChanges.
 */
public class DateTimeFieldChange extends DateFieldChange {

	/**
	 * Only narrows the field type; all tracking is done by DateFieldChange.
	 */
	public DateTimeFieldChange(DateTimeField2 field, ChangeListener listener) {
		super(field, listener);
	}
}
