/*
 * Accepts connections on port 80 and prints each request's header lines until readLine returns an
 * empty line. It then prints only the body bytes already available, without waiting for more, and
 * closes the socket without sending a response.
 */
package com.dx.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TestHttpServer {
	public static void main(String[] args) throws IOException {
		ServerSocket s = new ServerSocket(80);

		while(true) {
			Socket sock = s.accept();
			ReadLineInputStream in = new ReadLineInputStream(sock.getInputStream());

			String line = in.readLine();
			while (line.length() > 0) {
				System.out.println(line);
				line = in.readLine();
			}
			byte[] buf = new byte[1024];
			System.out.println("reading data");
			while (in.available() > 0) {
				int read = in.read(buf);
				byte[] b = new byte[read];
				System.arraycopy(buf, 0, b, 0, read);
				System.out.println(new String(b));
			}
			sock.close();
		}
	}

}
