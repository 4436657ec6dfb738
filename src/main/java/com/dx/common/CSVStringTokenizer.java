package com.dx.common;

/**
 * Splits one CSV line into fields. A field in double quotes may hold the delimiter, and "" inside
 * it stands for one quote. Unlike StringTokenizer, empty fields are returned as "", and
 * nextToken gives null when the line is used up.
 */
public class CSVStringTokenizer {

	private final String line;
	private final String delimiter;
	private int pos;

	public CSVStringTokenizer(String line) {
		this(line, ",");
	}

	public CSVStringTokenizer(String line, String delimiter) {
		this.line = line;
		this.delimiter = delimiter;
		// A null line makes every call to nextToken return null.
		this.pos = line == null ? -1 : 0;
	}

	public String nextToken() {
		if (pos < 0 || pos > line.length())
			return null;
		StringBuilder token = new StringBuilder();
		if (pos < line.length() && line.charAt(pos) == '"') {
			pos++;
			while (pos < line.length()) {
				char c = line.charAt(pos);
				if (c == '"') {
					if (pos + 1 < line.length() && line.charAt(pos + 1) == '"') {
						token.append('"');
						pos += 2;
						continue;
					}
					pos++;
					break;
				}
				token.append(c);
				pos++;
			}
		}
		// Text between a closing quote and the next delimiter is kept, so "a"b,c yields ab and
		// then c.
		int next = line.indexOf(delimiter, pos);
		if (next < 0) {
			token.append(line.substring(pos));
			// Moving past the end marks the line as used up. A trailing delimiter still gives a
			// final "", so "a," yields "a", "" and then null. An empty line yields one "".
			pos = line.length() + 1;
		} else {
			token.append(line.substring(pos, next));
			pos = next + delimiter.length();
		}
		return token.toString();
	}
}
