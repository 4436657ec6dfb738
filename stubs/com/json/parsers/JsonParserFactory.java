// Stand-in for quick-json's com.json.parsers.JsonParserFactory (not served by any registry).
package com.json.parsers;

public class JsonParserFactory {

	private static final JsonParserFactory instance = new JsonParserFactory();

	public static JsonParserFactory getInstance() {
		return instance;
	}

	public JSONParser newJsonParser() {
		return new JSONParser();
	}
}
