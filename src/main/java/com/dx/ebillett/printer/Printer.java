/*
 * Contract for ticket printers, plus their error codes. NO_PAPER and PRINT_HEAD_UP match
 * PrintException's codes, and GlidingWindowPrint raises the last two.
 */
package com.dx.ebillett.printer;

import java.util.List;

public interface Printer {
	
	public static final int PRINT_OK = 0;
	
	public static final int NO_PAPER = 0x07;
	
	public static final int PRINT_HEAD_UP = 0x0b;
	
	public static final int PRINTER_TIMED_OUT = 300;
	
	public static final int UNKNOWN_ERROR = 301;
	
	void print(List<? extends Printable> tickets) throws Exception;

	void close();

	void cancel();

	void initialize() throws Exception;
}
