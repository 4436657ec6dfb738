/*
 * Translates between numeric authorization levels, their display names and their positions in a
 * list. A lower number grants more rights, with ADMIN at 1. Levels or names that are not
 * recognised fall through to the last entry, Ekstern and TICKET_SALE.
 */
package com.dx.ebillett.connection;

public class AuthorisationLevels {

	public final static int TICKET_SALE = 9;
	public final static int DOOR = 3;
	public final static int FESTIVAL = 2;
	public final static int ADMIN = 1;

	/**
	 * levelTexts and levelLevels are parallel: index i of one must match index i of the other and
	 * the index returned by getLevelIndex.
	 */
	private final static String[] levelTexts = {"Admin", "Festival", "Luke", "Ekstern"};
	private final static int[] levelLevels = {ADMIN, FESTIVAL, DOOR, TICKET_SALE};
	
	public static String[] getTexts() {
		return levelTexts;
	}
	
	public static String getTextForLevel(int level) {
		return levelTexts[getLevelIndex(level)];
	}
	
	public static int getIndexLevel(int index) {
		return levelLevels[index];
	}
	
	public static int getLevelIndex(int level) {
		switch (level) {
			case ADMIN :
				return 0;
			case FESTIVAL:
				return 1;
			case DOOR:
				return 2;
			// Any unknown level, for example 5, maps to index 3 and so to the text Ekstern.
			default:
				return 3;
		}
	}
	
	/**
	 * s must not be null, since equals is called on it.
	 */
	public static int getLevelForString(String s) {
		if (s.equals(levelTexts[0]))
			return ADMIN;
		else
		if (s.equals(levelTexts[1]))
			return FESTIVAL;
		else
		if (s.equals(levelTexts[2]))
			return DOOR;
		else
			return TICKET_SALE;
	}
}
