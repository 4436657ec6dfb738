package com.dx.common;

/**
 * Splits a string at every occurrence of the delimiter. Unlike StringTokenizer, empty tokens
 * between two delimiters are returned as "", and nextToken gives null when the string is used up.
 */
public class DXStringTokenizer {

	private final String text;
	private final String delimiter;
	private int pos;

	public DXStringTokenizer(String text, String delimiter) {
		this.text = text;
		this.delimiter = delimiter;
		// A null text makes every call to nextToken return null.
		this.pos = text == null ? -1 : 0;
	}

	public String nextToken() {
		if (pos < 0 || pos > text.length())
			return null;
		int next = text.indexOf(delimiter, pos);
		String token;
		if (next < 0) {
			token = text.substring(pos);
			// Moving past the end lets a trailing delimiter yield a final "": "a;b;" split on ";"
			// gives "a", "b", "" and then null.
			pos = text.length() + 1;
		} else {
			token = text.substring(pos, next);
			pos = next + delimiter.length();
		}
		return token;
	}
}
