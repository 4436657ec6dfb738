package com.dx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The proxy window's Start and Stop on a local port, and a request passed on to proxy-target.example
 * (this machine, through /etc/hosts from .ci/services).
 */
public class ProxyServerTest {
	@Test
	public void startForwardsAndStopClosesThePort() throws Exception {
		int port;
		// Takes a free port from the system and closes it so the proxy can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ServerSocket target = new ServerSocket(0);
		// accept gives up after 5 s instead of hanging if nothing is forwarded.
		target.setSoTimeout(5000);
		final CountDownLatch started = new CountDownLatch(1), stopped = new CountDownLatch(1);
		ProxyServer proxy = new ProxyServer();
		proxy.setPort(port);
		proxy.addListener(new ProxyServerListener() {
			public void proxyStarted() {
				started.countDown();
			}

			public void proxyStopped() {
				stopped.countDown();
			}

			public void event(String event) {
			}
		});
		proxy.startProxy();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		Socket client = new Socket("127.0.0.1", port);
		// Host "elsewhere" and an absolute URL. The proxy must send the path only and Host
		// proxy-target.example, on the target's port.
		new PrintStream(client.getOutputStream()).print("GET http://elsewhere:" + target.getLocalPort() + "/whoami HTTP/1.0\r\nAccept: */*\r\nHost: elsewhere\r\n\r\n");
		Socket forwarded = target.accept();
		ReadLineInputStream request = new ReadLineInputStream(forwarded.getInputStream());
		assertEquals("GET /whoami HTTP/1.0", request.readLine());
		assertEquals("Host: proxy-target.example", request.readLine());
		forwarded.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
		// the body comes later than the headers, as from a slow server
		Thread.sleep(500);
		forwarded.getOutputStream().write("Hei\r\n".getBytes());
		forwarded.close();
		target.close();
		ReadLineInputStream response = new ReadLineInputStream(client.getInputStream());
		assertEquals("HTTP/1.0 200 OK", response.readLine());
		// The blank line ends the headers.
		assertEquals("", response.readLine());
		assertEquals("Hei", response.readLine());
		client.close();
		proxy.stopProxy();
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		// After Stop a connection to the port must be refused.
		try {
			new Socket("127.0.0.1", port).close();
			fail("the port is still open after Stop");
		} catch (java.net.ConnectException e) {
			// closed
		}
	}
}
