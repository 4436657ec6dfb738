package com.dx.ebillett.gui;

import java.awt.Color;
import java.util.HashMap;

/**
 * Colours of the sales windows by name (table background and the seat states in the hall view).
 */
public class Theme {
	/**
	 * Created lazily in getInstance, which is synchronized so only one instance is made.
	 */
	private static Theme instance;
	private final HashMap<String, Color> colors = new HashMap<String, Color>();

	private Theme() {
		// These keys are the names callers pass to getColor. A misspelt key silently gives black.
		colors.put("TABLE_BACKGROUND", new Color(0xF4, 0xF6, 0xF9));
		colors.put("SEAT_AVAILABLE", new Color(0x6D, 0xBE, 0x45));
		colors.put("SEAT_LOCKED", new Color(0x9E, 0x9E, 0x9E));
		colors.put("SEAT_RESERVED", new Color(0xF2, 0xC1, 0x2E));
		colors.put("SEAT_SELECTED", new Color(0x2F, 0x6F, 0xD6));
		colors.put("SEAT_SOLD", new Color(0xC6, 0x28, 0x28));
		colors.put("SEAT_SOLD_FOREGROUND", Color.WHITE);
		colors.put("SEAT_UNDER_SALE", new Color(0x7E, 0xB6, 0xF2));
	}

	public static synchronized Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	/**
	 * The colour of the key; unknown keys give black.
	 */
	public Color getColor(String key) {
		Color color = colors.get(key);
		return color != null ? color : Color.BLACK;
	}
}
