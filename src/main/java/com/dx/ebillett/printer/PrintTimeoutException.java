/*
 * Checked exception with only the four standard Exception constructors and no state of its own.
 */
package com.dx.ebillett.printer;

public class PrintTimeoutException extends Exception {

	public PrintTimeoutException() {
		super();
	}

	public PrintTimeoutException(String message) {
		super(message);
	}

	public PrintTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public PrintTimeoutException(Throwable cause) {
		super(cause);
	}

}
