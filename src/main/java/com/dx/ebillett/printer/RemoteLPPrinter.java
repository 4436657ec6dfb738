/*
 * Runs LPPrinter output over a TCP socket instead of a local port. initialize opens the socket,
 * passes dxeb.lay to printFile and blocks in GlidingWindowPrint.waitFor, while close releases the
 * streams and socket and clears the initialized flag.
 */
package com.dx.ebillett.printer;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Settings;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class RemoteLPPrinter extends LPPrinter {
	private Socket socket;

	@Override
	public void initialize() throws Exception {
		if (!initialized) {
			socket = new Socket("", 1111);
			inputStream = socket.getInputStream();
			out = new PrintStream(socket.getOutputStream(), true, "Cp865");
			
			printFile("dxeb.lay");
			
			Logger.log(Logger.LogType.DEBUG, "Sending command");
			
			GlidingWindowPrint glidingWindowPrint = new GlidingWindowPrint(inputStream, 1, 1);
			// The default is true here, unlike the false default used by PrinterDebug for the same
			// key.
			if (Settings.getInstance().getValueAsBoolean("errorhandling", true)) {
				out.println("US1");
			}
			glidingWindowPrint.waitFor();
			
			initialized = true;
		}
	}
	
	@Override
	public void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			ExceptionHandler.handle(e);
		}
		
		// Cleared even after a failed close, so the next initialize opens a new socket; an
		// IOException from an earlier close skips the later ones.
		initialized = false;
	}
	
}
