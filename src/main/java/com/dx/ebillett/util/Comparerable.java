/*
 * Lets Comparer ask whether another version of an item differs.
 */
package com.dx.ebillett.util;

public interface Comparerable {
	boolean isChanged(Comparerable comparerable);
}
