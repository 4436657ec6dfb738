// Stand-in for quick-json's com.json.parsers.JSONParser (not served by any registry): a small JSON parser.
// Objects become Maps (in key order), arrays Lists, strings Strings, true/false Booleans, null null;
// whole numbers Integer (Long when too big), other numbers Double.
package com.json.parsers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONParser {

	private String text;
	private int pos;

	/** Parses a JSON object; throws IllegalArgumentException on malformed input. */
	public Map parseJson(String json) {
		text = json;
		pos = 0;
		skipSpace();
		Object value = readValue();
		skipSpace();
		if (pos != text.length())
			throw error("trailing characters");
		if (!(value instanceof Map))
			throw error("not a JSON object");
		return (Map) value;
	}

	private Object readValue() {
		skipSpace();
		if (pos >= text.length())
			throw error("unexpected end");
		char c = text.charAt(pos);
		switch (c) {
			case '{':
				return readObject();
			case '[':
				return readArray();
			case '"':
				return readString();
			case 't':
				expect("true");
				return Boolean.TRUE;
			case 'f':
				expect("false");
				return Boolean.FALSE;
			case 'n':
				expect("null");
				return null;
			default:
				if (c == '-' || (c >= '0' && c <= '9'))
					return readNumber();
				throw error("unexpected character '" + c + "'");
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"')
				throw error("expected key");
			String key = readString();
			skipSpace();
			if (peek() != ':')
				throw error("expected ':'");
			pos++;
			map.put(key, readValue());
			skipSpace();
			char c = next();
			if (c == '}')
				return map;
			if (c != ',')
				throw error("expected ',' or '}'");
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']')
				return list;
			if (c != ',')
				throw error("expected ',' or ']'");
		}
	}

	private String readString() {
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = next();
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > text.length())
						throw error("bad unicode escape");
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default: sb.append(e);
			}
		}
	}

	private Number readNumber() {
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		try {
			if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
				long value = Long.parseLong(number);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
					return Integer.valueOf((int) value);
				return Long.valueOf(value);
			}
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("bad number " + number);
		}
	}

	private void expect(String word) {
		if (!text.startsWith(word, pos))
			throw error("expected " + word);
		pos += word.length();
	}

	private char peek() {
		if (pos >= text.length())
			throw error("unexpected end");
		return text.charAt(pos);
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(String.format("JSON: %s at %d", message, pos));
	}
}
