package com.dx.gui;

/**
 * Told when the date or time in a date/time field changes.
 */
public interface DateTimeListener {

	/**
	 * DateField and DateTimeField2 pass themselves as the source.
	 */
	void dateTimeChanged(Object source);
}
