package com.dx.net;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The proxy window's Start and Stop on a local port (nothing is forwarded).
 */
public class ProxyServerTest {
	@Test
	public void startListensAndStopClosesThePort() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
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
		proxy.stopProxy();
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		try {
			new Socket("127.0.0.1", port).close();
			fail("the port is still open after Stop");
		} catch (java.net.ConnectException e) {
			// closed
		}
	}
}
