package com.dx.ebillett.seats;

/**
 * Statusen til et sete
 */
public enum SeatStatus
{
	/**
	 * Order of constants matters only for ordinal use.
	 */
	RESERVED,
	AVAILABLE,
	SOLD,
	LOCKED,
	SELECTED,
	UNDER_SALE,
	REMOVED
}
