/*
 * Thin accessor over a shared values map, reading and writing entries with simple type
 * conversions.
 */
package com.dx.reporting;

import java.util.Map;

public class Session {
	private Map values;
	
	public Session(Map values) {
		this.values = values;
	}

	
	public Object getValue(String key) {
		return this.values.get(key);
	}
	
	
	/**
	 * A missing key gives -1; a present value must be a String of digits, otherwise
	 * ClassCastException or NumberFormatException is thrown.
	 */
	public Integer getInt(String key) {
		Object val = this.values.get(key);
		if (val == null) {
			return -1;
		} else {
			return Integer.valueOf((String)val);
		}
	}
	
	
	public boolean getBoolean(String key) {
		Object val = values.get(key);
		if (val == null) {
			return false;
		}
		
		// Exact match on the value's text, so Boolean.TRUE passes but "True" does not.
		return val.toString().equals("true");
	}
	
	
	public void setValue(String key, Object value) {
		this.values.put(key, value);
	}
}
