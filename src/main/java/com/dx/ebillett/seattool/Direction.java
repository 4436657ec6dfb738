package com.dx.ebillett.seattool;

/**
 * Represents a direction for a rectangle
 */
public enum Direction {
	/**
	 * The four corner values and NONE exist for callers; isOnBoundary only returns the sides or
	 * NONE.
	 */
	NORTH,WEST,SOUTH,EAST,NORTH_WEST,NORTH_EAST,SOUTH_WEST,SOUTH_EAST,NONE;
}
