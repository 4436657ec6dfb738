package com.dx.ebillett.update;

/**
 * Downloading or applying an update failed.
 */
public class PatchException extends Exception {

	public PatchException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is not lost.
	 */
	public PatchException(Throwable cause) {
		super(cause);
	}

	public PatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
