package com.dx.common;

/**
 * A corner of a rectangle.
 */
public enum Corner {
	/**
	 * Reordering these constants changes their ordinal values and their compareTo order.
	 */
	UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT, LOWER_RIGHT
}
