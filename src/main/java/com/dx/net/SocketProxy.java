/*
 * Runs a relay that listens on a local port and, for each client it accepts, opens a socket to the
 * configured host and port and copies bytes both ways on two threads. Data from the server back to
 * the client is written in chunks of at most the configured packet size. Each chunk written for
 * each read is followed or preceded by a pause of timeToSleep milliseconds. The client-to-server
 * direction also pauses once per read, because it goes through the same write routine. main fills
 * the static settings before it accepts any connection, and every Connection and WorkerThread
 * reads them.
 */
package com.dx.net;

import com.dx.common.Logger;
import com.dx.common.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Implement a simple socket proxy to intercept
 * packets sent to server and split them in small
 * packages
 */
public class SocketProxy {
	/**
	 * The target host and port are set once in main and read by every Connection when it opens its
	 * outbound socket.
	 */
	private static String host;
	private static int port;
	/**
	 * ptSize is the chunk size for the server-to-client direction. timeToSleep is the pause, in
	 * milliseconds, around each chunk.
	 */
	private static int ptSize;
	private static int timeToSleep;

	public static void main(String[] args) throws IOException {
		// When a setting is absent, the defaults are listen port 84, target localhost:85, chunk
		// size 150 and a 100 ms pause.
		final int listenPort = Settings.getInstance().getValueAsInteger("listenport", 84);
		host = Settings.getInstance().getValue("host", "localhost");
		port = Settings.getInstance().getValueAsInteger("port", 85);
		ptSize = Settings.getInstance().getValueAsInteger("pakketsize", 150);
		timeToSleep = Settings.getInstance().getValueAsInteger("timetosleep", 100);

		Logger.log(Logger.LogType.INFO, "Starting listening on %d for connection to %s:%d, packetsize is %d and timeToSleep is %d",
			listenPort, host, port, ptSize, timeToSleep);

		ServerSocket ss = new ServerSocket(listenPort);
		while (true) {
			// accept blocks until a client arrives. Each connection gets its own threads, so the
			// loop is free again at once for the next client.
			Socket socket = ss.accept();
			try {
				new Connection(socket);
			} catch (IOException e) {
				// The outbound socket is opened in the Connection constructor, so a failure
				// surfaces here before any thread starts. The client socket is then closed so the
				// client sees the connection drop.
				Logger.log(Logger.LogType.ERROR, "Could not connect to %s:%d: %s", host, port, e.getMessage());
				try {
					socket.close();
				} catch (IOException ignored) {

				}
			}
		}
	}

	private static class Connection {
		private Socket inbound;
		private Socket outbound;

		private Connection(Socket inbound) throws IOException {
			this.inbound = inbound;
			this.outbound = new Socket(host, port);
			// The chunk size here matches the 1024-byte read buffer, so each read is forwarded as
			// one write, though still paced by one sleep.
			new WorkerThread(inbound.getInputStream(), outbound.getOutputStream(), "inbound", 1024).start();
			new WorkerThread(outbound.getInputStream(), inbound.getOutputStream(), "outbound", ptSize).start();
		}
	}
	private static class WorkerThread extends Thread {
		private InputStream inputStream;
		private OutputStream outputStream;
		private String name;
		private int packetSize;

		private WorkerThread(InputStream inputStream, OutputStream outputStream, String name, int packetSize) {
			this.inputStream = inputStream;
			this.outputStream = outputStream;
			this.name = name;
			this.packetSize = packetSize;
		}

		public void run() {
			byte[] buffer = new byte[1024];

			try {
				// read returns -1 at end of stream, which ends the loop. Closing the output
				// afterwards passes that end of stream on to the other side.
				for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
					Logger.log(Logger.LogType.INFO, "About to split up %d bytes", read);
					write(buffer, read);

				}
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				Logger.log(Logger.LogType.ERROR, e.getMessage());
			}

		}

		private void write(byte[] buffer, int len) throws IOException {
			byte[] tmp = new byte[packetSize];
			// Worked example: 400 bytes with a chunk size of 150 gives number = 2. Two 150-byte
			// chunks are written, each followed by a sleep, then 100 leftover bytes are written.
			int number = len / packetSize;
			for (int i=0;i<number;i++) {
				System.arraycopy(buffer, i*packetSize, tmp, 0, packetSize);
				outputStream.write(tmp, 0, packetSize);
				outputStream.flush();
				Logger.log(Logger.LogType.INFO, "Wrote %d bytes", packetSize);
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {

				}
			}
			// The leftover part gets its own sleep first, so every write in a batch is spaced by
			// at least timeToSleep. A length that is an exact multiple of the chunk size skips
			// this block.
			int leftovers = len % packetSize;
			if (leftovers > 0) {
				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {

				}
				System.arraycopy(buffer, number * packetSize, tmp, 0, leftovers);
				outputStream.write(tmp, 0, leftovers);
				outputStream.flush();
				Logger.log(Logger.LogType.INFO, "Wrote %d bytes", leftovers);

			}
		}
	}
}
