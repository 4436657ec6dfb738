/*
 * Runs an endless read loop on COM9 with RXTX to exercise reconnecting. It reads and discards up
 * to ten bytes every 50 ms, and when a read throws it closes the port and reopens it with the same
 * settings.
 */
package com.dx.ebillett.printer;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.InputStream;

public class TestRXTXComm {

	public static void main(String[] args) throws Exception {
		CommPortIdentifier cp = CommPortIdentifier.getPortIdentifier("COM9");
		SerialPort sp = openPort(cp);
		
		InputStream inputStream = sp.getInputStream();
		
		System.out.println("ready");
		
		while(true) {
			Thread.sleep(50);
			
			if (inputStream != null) {
				try {
					// The bytes are discarded; only whether read throws matters.
					inputStream.read(new byte[10]);
				} catch (Exception e) {
					// Reopen failures are swallowed; if the stream had already been set to null,
					// every later iteration only sleeps.
					try {
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						sp.close();
						sp = openPort(cp);
						inputStream = sp.getInputStream();
					} catch (Exception ee) {
					}
				}
			}
		}
	}

	private static SerialPort openPort(CommPortIdentifier cp) throws PortInUseException, UnsupportedCommOperationException {
		// Waits up to 5000 ms if another owner holds the port, then sets 38400 baud, 8 data bits,
		// 1 stop bit, no parity and no flow control, with RTS low and DTR high.
		SerialPort sp = (SerialPort) cp.open("dx-TripodBarrier", 5000);

		sp.setRTS(false);
		sp.setDTR(true);
		sp.setSerialPortParams(38400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		
		sp.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		return sp;
	}

}
