package com.dx.net;

import java.io.Serializable;

/**
 * Answer of a remote call: the return value, or the exception the call threw.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object result;
	private Throwable exception;

	/**
	 * Only one field is set. Both null means the call returned null. A literal null argument picks
	 * the Throwable constructor, with the same outcome.
	 */
	public Result(Object result) {
		this.result = result;
	}

	public Result(Throwable exception) {
		this.exception = exception;
	}

	public Object getResult() {
		return result;
	}

	public Throwable getException() {
		return exception;
	}
}
