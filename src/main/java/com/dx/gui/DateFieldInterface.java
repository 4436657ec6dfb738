package com.dx.gui;

import java.util.Date;

/**
 * A field holding a date (and maybe a time) that reports its changes.
 */
public interface DateFieldInterface {

	/**
	 * DateField and DateTimeField2 return null when the field is empty.
	 */
	Date getDate();

	void setDate(Date date);

	void addDateTimeListener(DateTimeListener listener);

	void removeDateTimeListener(DateTimeListener listener);
}
