package com.dx.common;

import java.util.Arrays;

/**
 * A composite map key: equal when all parts are equal.
 */
public class Key {

	private final Object[] parts;

	public Key(Object... parts) {
		// The array is kept as passed, so changing it later changes equals and hashCode.
		this.parts = parts;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Key && Arrays.equals(parts, ((Key) obj).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		return Arrays.toString(parts);
	}
}
