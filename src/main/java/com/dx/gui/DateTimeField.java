package com.dx.gui;

/**
 * Date and time entry; the older name of DateTimeField2.
 */
public class DateTimeField extends DateTimeField2 {

	/**
	 * Adds nothing; all behaviour comes from DateTimeField2.
	 */
	public DateTimeField() {
	}
}
