package com.dx.ebillett.connection;

import static org.junit.Assert.assertTrue;

import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import gateway.LoginGateway;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A remote call from a logged-in client through the SSH tunnel to the app server's /rmi: the mail an error report or
 * a PDF is sent with reaches the local SMTP server. Run .ci/services first.
 */
public class AppServerTest {
	private static Process server;

	@BeforeClass
	public static void startServices() throws Exception {
		if (!answers("http://127.0.0.1:8080/whoami/")) {
			new File("log").mkdirs();
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"com.dx.ebillett.web.HttpServer").inheritIO().start();
			for (int i = 0; i < 60 && !answers("http://127.0.0.1:8080/whoami/"); i++)
				Thread.sleep(500);
		}
		try {
			LoginGateway.main(new String[0]);
		} catch (java.net.BindException e) {
			// the gateway stand-in already runs on this machine
		}
		LoadingPage.setSilent(true);
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		Connection.getInstance().login("admin", "admin");
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.destroy();
	}

	private static boolean answers(String url) {
		try {
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void mailSentThroughTheAppServerReachesTheMailbox() throws Exception {
		String subject = "AppServerTest " + System.nanoTime();
		RemoteHttpProxy.getInstance(MailSender.class).sendMail(new Mail("kunde@example.com", subject, "Hei"));
		File mailbox = new File("/var/mail/root");
		boolean delivered = false;
		for (int i = 0; i < 40 && !delivered; i++) {
			Thread.sleep(250);
			delivered = mailbox.exists() && new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1").contains(subject);
		}
		assertTrue("mail delivered to the local mailbox", delivered);
	}
}
