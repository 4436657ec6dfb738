// Stand-in for the NFC reader library com.dx.nfc (a device): see Reader.
package com.dx.nfc;

/**
 * Failure of the NFC reader.
 */
public class NfcException extends Exception {

	public NfcException(String message) {
		super(message);
	}

	public NfcException(String message, Throwable cause) {
		super(message, cause);
	}
}
