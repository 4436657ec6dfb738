package com.dx.ebillett.seats;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Fill and outline colour of a squared seat for each seat status.
 */
public class SeatRenderColors {
	/**
	 * These maps are public and mutable, so a change here affects every later lookup.
	 */
	public static Map<SeatStatus, Color> backgrounds = new EnumMap<SeatStatus, Color>(SeatStatus.class);
	public static Map<SeatStatus, Color> foregrounds = new EnumMap<SeatStatus, Color>(SeatStatus.class);

	static {
		backgrounds.put(SeatStatus.AVAILABLE, new Color(0x8fd18f));
		backgrounds.put(SeatStatus.RESERVED, new Color(0xf2d24b));
		backgrounds.put(SeatStatus.SOLD, new Color(0xd64545));
		backgrounds.put(SeatStatus.LOCKED, new Color(0x9a9a9a));
		backgrounds.put(SeatStatus.SELECTED, new Color(0x4a7fd6));
		backgrounds.put(SeatStatus.UNDER_SALE, new Color(0xf08a24));
		backgrounds.put(SeatStatus.REMOVED, new Color(0xdddddd));

		// Every status gets black first so foreground lookups never return null; the overrides
		// below must come after this loop.
		for (SeatStatus status : SeatStatus.values()) {
			foregrounds.put(status, Color.black);
		}
		foregrounds.put(SeatStatus.SOLD, Color.white);
		foregrounds.put(SeatStatus.REMOVED, Color.gray);
	}

	private SeatRenderColors() {
	}
}
