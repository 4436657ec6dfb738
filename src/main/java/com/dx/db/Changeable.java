package com.dx.db;

/** Something that can tell whether another copy of it differs. */
public interface Changeable
{
	/**
	 * True when the other copy holds different values; what counts is left to implementers.
	 */
	public boolean isChanged(Changeable other);
}
