/*
 * Coordinates running e-Billett instances over UDP on port 9933. A singleton joins a multicast
 * group. Once started as a thread, its run loop answers request frames with the application name.
 * It exits the process when a quit frame comes from a sender whose port field differs and whose
 * working directory matches. Every frame comes from createCommand as a command byte followed by
 * concatenated fields. queryApplications sends a request, waits up to three seconds, then returns
 * the applications list.
 */
package com.dx.ebillett.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Klassen brukes for å sjekke om andre instanser av e-Billett er i gang
 *
 */
public class ApplicationCommunication extends Thread {
	
	/**
	 * Bound to 9933 and joined to the group in the constructor; run receives on it, and quitAll
	 * sends through it.
	 */
	private MulticastSocket socket;
	private int localPort;
	
	private final byte CMD_REQUEST = 0;
	private final byte CMD_QUIT    = 1;
	private final byte CMD_ANSWER  = 2;
	
	private ArrayList<String> applications = new ArrayList<String>();
	private byte port[];
	/**
	 * Sent after the port in request and quit frames; its length decides how many received bytes
	 * run compares on quit.
	 */
	private byte[] idBytes;
	
	private static ApplicationCommunication applicationCommunication;
	
	private ApplicationCommunication() throws IOException {
		socket = new MulticastSocket(9933);
		socket.joinGroup(InetAddress.getByName("239.255.255.255"));
		
		localPort = socket.getLocalPort();
		idBytes = Util.getWorkingDirectory().getBytes();
		port = Util.intToBytes(localPort, 4);
	}
	
	/**
	 * Retrusner en ApplicationCommunication
	 * @return
	 * @throws IOException
	 */
	public static ApplicationCommunication getApplicationCommunication() throws IOException {
		// Created on the first call; later calls return the same object with its already-open
		// socket.
		if (applicationCommunication == null) {
			applicationCommunication = new ApplicationCommunication();
		}
		
		return applicationCommunication;
	}
	
	/**
	 * Retunerer en liste med applikasjoner som er i gang
	 * @return
	 * @throws IOException
	 */
	public List<String> queryApplications() throws IOException {
		// The frame is byte 0, four port bytes, then the working-directory bytes, zero-padded to
		// 256.
		byte[] sendFrame = createCommand(CMD_REQUEST, port, idBytes);
		
		DatagramSocket socket = new DatagramSocket();
		DatagramPacket packet = new DatagramPacket(sendFrame, sendFrame.length, InetAddress.getByName("127.255.255.255"), 9933);
		socket.send(packet);
		
		// Vent 3 sekunder før vi tar i mot prossesser
		synchronized(this) {
			try {
				wait(3000);
			} catch (InterruptedException e) {
				ExceptionHandler.handle(e);
			}
		}
		
		// Returns the field itself, not a copy.
		return applications;
	}
	
	/**
	 * Writes the operation at index 0 and each value's bytes back to back from index 1, with
	 * Integers as two bytes. For example, four port bytes plus a 10-byte directory fill indexes 0
	 * to 14. Content past index 255 makes arraycopy throw.
	 */
	private byte[] createCommand(byte operation, Object... values) {
		byte[] buf = new byte[256];
		
		int offset = 1;
		buf[0] = operation;
		
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			byte[] b = null;
			
			if (value instanceof String) {
				b = ((String)value).getBytes();
			} else if (value instanceof byte[]) {
				b = (byte[])value;
			} else if (value instanceof Integer) {
				b = Util.intToBytes((Integer)value, 2);
			} else {
				throw new IllegalArgumentException(String.format("Illegal argument type (%s)", 
						value.getClass().getName()));
			}
		
			if (b != null) {
				System.arraycopy(b, 0, buf, offset, b.length);
				offset += b.length;
			}
		}
		
		return buf;
	}
	
	/**
	 * Brukes for å lukke alle applikaosjoner som er i gang
	 * @throws IOException
	 */
	public void quitAll() throws IOException {
		byte[] buf = createCommand(CMD_QUIT, port, idBytes);
		socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName("127.255.255.255"), 9933));
	}
	
	@Override
	public void run() {
		// The buffer is reused for every packet, so bytes past a short packet keep earlier
		// contents.
		byte[] buf = new byte[256];

		while (true) {
			try {
				// Ta i mot en pakke
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);

				System.out.println("packet received");

				byte operation = buf[0];
				byte[] port = new byte[4];

				switch (operation) {
					case CMD_REQUEST: {
						System.arraycopy(buf, 1, port, 0, 4);

						// Vi svarer ikke på våre egne forespørsler
						if (!Arrays.equals(port, this.port)) {
							// Hvis en klient ber om applikasjonsnavn
							byte[] appName = Connection.getInstance().getApplicationValues().getApplicationName().getBytes();

							// The answer frame is byte 2, a two-byte name length, then the name
							// bytes.
							byte[] sendBuf = createCommand(CMD_ANSWER, appName.length, appName);

							socket.send(new DatagramPacket(sendBuf, sendBuf.length));
						}
						break;
					}

					case CMD_QUIT: {
						// Avslutt hvis en annen instans med samme arbeidskatalog ber om det
						System.arraycopy(buf, 1, port, 0, 4);

						byte[] remoteID = new byte[idBytes.length];
						// The directory starts at index 5, after the command byte and four port
						// bytes.
						System.arraycopy(buf, 5, remoteID, 0, remoteID.length);

						if (!Arrays.equals(port, this.port) && Arrays.equals(idBytes, remoteID)) {
							System.exit(0);
						}
						break;
					}
				}
			} catch (IOException e) {
				// The loop keeps receiving after an IOException.
				ExceptionHandler.handle(e);
			}
		}
	}

}
