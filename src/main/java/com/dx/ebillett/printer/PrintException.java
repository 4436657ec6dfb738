/*
 * Checked exception carrying a printer error code and how many tickets were left unprinted. When
 * it is built from a code alone, getMessage() derives its text from that code.
 */
package com.dx.ebillett.printer;

public class PrintException extends Exception {
	/**
	 * Stays -1 unless the (int, int) constructor sets a code.
	 */
	private int errorCode = -1;
	private static final int PRINT_HEAD_OPEN = 0x0b;
	/**
	 * 0x12c equals Printer.PRINTER_TIMED_OUT (300), so timeouts from GlidingWindowPrint get the
	 * no-reply text.
	 */
	private static final int NO_REPLY_FROM_PRINTER = 0x12c;
	private static final int NO_PAPER = 0x07;
	private static final int UNKNOWN_ZERO = 0x00;
	private int notPrinted;

	public PrintException() {
		super();
	}

	
	public PrintException(int errorCode, int notPrinted) {
		super();
		this.errorCode = errorCode;
		this.notPrinted = notPrinted;
		// With NO_PAPER, one ticket fewer counts as unprinted: passing in 5 gives getNotPrinted()
		// 4.
		if(errorCode == NO_PAPER) {
			this.notPrinted--;
		}
	}

	public PrintException(String message, int notPrinted) {
		super(message);
		this.notPrinted = notPrinted;
	}

	public PrintException(String message, Throwable cause) {
		super(message, cause);
	}

	public PrintException(Throwable cause) {
		super(cause);
	}

	public String getMessage() {
		String superMsg = super.getMessage();
		if(superMsg != null) {
			return superMsg;
		}
		return createErrorMessage();
	}
	
	private String createErrorMessage() {
		switch (errorCode) {
		case NO_PAPER:
			return "Tomt for papir i skriveren.";
		case PRINT_HEAD_OPEN:
			return "Lokket på skriveren er åpent";
		case NO_REPLY_FROM_PRINTER:
			return "Fikk ikke svar fra skriveren. "
					+ "Sjekk at den er koblet til og riktig port er valgt";
		default:
			return "Ukjent feil: " + errorCode;
		}

	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public int getNotPrinted() {
		return notPrinted;
	}
}
