/*
 * Drives an LP-type ticket printer over a serial port. initialize() opens and configures the port,
 * uploads a layout file and sends a mode command; print() then writes each ticket's print string
 * followed by "P1". When the errorhandling setting is on, a GlidingWindowPrint reads the printer's
 * replies on its own thread, limits unanswered tickets to five and turns a NACK or silence into a
 * PrintException. When the setting is off, sending is paced only by sleeps. The printer listens to
 * the shared Connection, so a disconnect closes the port and the next print() initializes it
 * again.
 */
package com.dx.ebillett.printer;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

/**
 * Klasse for å kontrollere "LP" type Printer.
 */

public class LPPrinter implements Printer, ConnectionListener {

	/**
	 * Set only after initialize() succeeds and cleared by close(). print() calls initialize()
	 * every time, so the port is reopened only after a close or a failed attempt.
	 */
	protected boolean initialized = false;

	private SerialPort port;
	
	protected InputStream inputStream;

	protected PrintStream out;

	/**
	 * Copied from the errorhandling setting during initialize() and used by print(), so a settings
	 * change takes effect only at the next initialization.
	 */
	private boolean errorHandling;
	
	private PrintStream debugOut = System.out;
	
	private File layoutFile;
	
	public LPPrinter() {
		Connection.getInstance().addConnectionListener(this);
	}

	public void print(List<? extends Printable> tickets) throws Exception {
		try {
			initialize();
		} catch (PrintException e) {
			// An initialization failure keeps its code, and the whole batch is counted as not
			// printed.
			throw new PrintException(e.getErrorCode(), tickets.size());
		}
		// Created before any ticket is written, so stale input is discarded and the reader thread
		// is already running when the first reply arrives.
		GlidingWindowPrint windowPrint = new GlidingWindowPrint(inputStream, tickets.size(), 5);
		for (int i = 0; i < tickets.size(); i++) {
			Printable printable = tickets.get(i);
			printLine(printable.getPrintString());
			printLine("P1");
			flush();
			Logger.log(Logger.LogType.DEBUG, "Ticket sent to printer");
			if(errorHandling) {
				windowPrint.tryQueue();
			} else {
				// Without reply tracking, pauses 10 s after the tickets at index 10, 20 and so on,
				// that is after the 11th, 21st and later ones have been sent.
				if(i > 0 && i % 10 == 0) {
					Thread.sleep(10000);					
				}
			}
		}
		if(errorHandling) {
			windowPrint.waitFor();
		}
	}

	private void printLine(String line) throws IOException {
		out.println(line);
		if(debugOut != null) {
			debugOut.println(line);
		}
	}

	private void flush() {
		out.flush();
	}

	public void setDebugOutputStream(PrintStream out) {
		debugOut = out;
	}
	
	public void initialize() throws Exception {
		if (!initialized) {
			String printerPort = Settings.getInstance().getValue("printer-port");
			try {
				LoadingPage.getInstance().setText("Initialiserer skriver...");
				if (printerPort == null || printerPort.trim().length() == 0) {
					throw new IOException("Skriver port er ikke initialisert");
				}
				CommPortIdentifier id = null;
				try {
					id = CommPortIdentifier.getPortIdentifier(printerPort);
				} catch (NoSuchPortException e) {
					throw new IOException(printerPort + ": ingen slik port");
				}
				// Any port still held from an earlier attempt is closed before a new one is
				// opened.
				if (port != null) {
					port.close();
					port = null;
				}
				// 5000 is the open timeout in milliseconds. A port held by another owner raises
				// PortInUseException, which is rewrapped at the end of this method.
				port = (SerialPort) id.open("eBillett", 5000);
				
				port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				port.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_IN);
				inputStream = port.getInputStream();
				
				out = new PrintStream(port.getOutputStream(), true, "Cp865");
				
				printFile("dxeb.lay");

				Logger.log(Logger.LogType.DEBUG, "Sending command");
				
				// Built after the layout upload, so bytes received during it are skipped. It
				// expects a single reply: the acknowledgement of the mode command below.
				GlidingWindowPrint glidingWindowPrint = new GlidingWindowPrint(inputStream, 1, 1);

				errorHandling = Settings.getInstance().getValueAsBoolean("errorhandling", true);
				if(errorHandling) {
					out.println("US1");
				} else { 
					out.println("UN");
				}
				if(errorHandling) {
					// Blocks until the mode command is acknowledged. On failure it throws, and
					// initialized stays false.
					glidingWindowPrint.waitFor();
				}
				initialized = true;
			} catch (PortInUseException e) {
				throw new Exception(printerPort + " er i bruk: " + e.getMessage(), e);
			}
		}
	}

	public void setLayoutFile(File layout) {
		this.layoutFile = layout;
	}
	
	public static void main(String[] args) throws Exception {
		Settings.getInstance().setValue("printer-port", "COM6");
		LoadingPage.setSilent(true);
		LPPrinter printer = new LPPrinter();
		
		printer.setDebugOutputStream(System.err);
		printer.setLayoutFile(new File("topptur.lay"));

		System.exit(0);
	}

	protected void printFile(String file) throws IOException {
		InputStream in;
		// The layout comes from the file given to setLayoutFile if there is one, otherwise from
		// the source tree in development mode, otherwise from the classpath.
		if(layoutFile != null) {
			in = new FileInputStream(layoutFile);
		} else if (Util.isDevel()) {
			in = new FileInputStream("../src/com/dx/ebillett/printer/" + file);
		} else {
			in = LPPrinter.class.getResourceAsStream("/com/dx/ebillett/printer/" + file);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = reader.readLine();
		while (line != null) {
			// A line that is exactly "ZB" is sent as "ZT" when the upside-down setting is on
			// (default off); every other line passes through unchanged.
			if (line.equals("ZB") && Settings.getInstance().getValueAsBoolean("upside-down", false)) {
				printLine("ZT");
			} else {
				printLine(line);
			}
			line = reader.readLine();
		}
		flush();
	}

	public void connect() throws Exception {

	}

	public void disconnect() {
		close();
	}

	public void close() {
		if(inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				ExceptionHandler.handle(e);
			}
		}
		if(port != null) {
			port.close();
		}
		// Clearing this makes the next print() reopen and reconfigure the port.
		initialized = false;
	}

	public void cancel() {
		// Writes only after initialize has succeeded, since out is null before then.
		if (initialized) {
			out.println();
			out.println("N");
			out.println("^@");
		}
	}

	public String getDescription() {
		return null;
	}
}
