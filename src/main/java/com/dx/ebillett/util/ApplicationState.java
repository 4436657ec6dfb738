/*
 * Holds one process-wide locked flag, read and set statically.
 */
package com.dx.ebillett.util;

public class ApplicationState {
	private static boolean locked = false;

	public static boolean isLocked() {
		return locked;
	}

	public static void setLocked(boolean lock) {
		locked = lock;
	}
}
