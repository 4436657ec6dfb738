/*
 * Utility methods bound to a values map: required-argument checks, null, empty and numeric tests,
 * reflective instantiation and debug logging.
 */
package com.dx.reporting;

import com.dx.common.Logger;
import com.dx.common.Util;

import java.util.Date;
import java.util.Map;

public class Sys {
	private Map values;
	
	public Sys(Map values) {
		this.values = values;
	}
	
	
	/**
	 * Throws on the first name absent from the map; because containsKey is used, a key present
	 * with a null value still passes.
	 */
	public void verifyArguments(String... args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			if (!values.containsKey(args[i])) {
				throw new Exception(String.format("Mangler parameter (%s)", args[i]));
			}
		}
	}
	
	
	public void evaluate(Object... args) {
		System.out.println("evalutating");
	}
	
	
	public Object setNull() {
		return null;
	}

	
	public boolean isNull(Object o) {
		return o == null;
	}


	public boolean not(boolean value) {
		return !value;
	}
	
	
	/**
	 * True only for text Long.parseLong accepts, e.g. "-42"; "3.5", " 7" or numbers beyond the
	 * long range return false.
	 */
	public boolean isNumeric(Object val) {
		try {
			if (val == null) {
				return false;
			}
			Long.parseLong(val.toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	
	public Date now() {
		return new Date();
	}
	
	
	/**
	 * A two-argument overload, not an override of Object.equals; the comparison is delegated to
	 * Util.equals.
	 */
	public boolean equals(Object a, Object b) {
		return Util.equals(a, b);
	}
	
	
	/**
	 * Length test only, so a string of spaces counts as not empty.
	 */
	public boolean notEmpty(String val) {
		return val != null && val.length() > 0;
	}
	
	
	public boolean empty(String val) {
		return val == null || val.length() == 0;
	}
	
	
	/**
	 * The named class needs an accessible no-argument constructor, otherwise an exception
	 * propagates to the caller.
	 */
	public Object newInstance(String className) throws Exception {
		return Class.forName(className).newInstance();
	}
	
	
	public void throwException(String message) throws Exception {
		throw new Exception(message);
	}
	
	
	public void debug(String message, Object... args) {
		Logger.log(Logger.LogType.DEBUG, message, args);
	}
}
