package com.dx.ebillett.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.ebmonitor.DxWebServCommFailurePanel;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.efestival.accreditation.AccreditationPreview;
import com.dx.efestival.accreditation.PrintAccreditCard;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;
import com.dx.net.Result;
import com.dx.tools.LocalDatabase;

import java.awt.Point;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A remote call from a logged-in client through the SSH tunnel to the app server's /rmi: the mail an error report or
 * a PDF is sent with reaches the local SMTP server; eAdmin's logo and AccreditationApp's card layout are among the
 * app server's customer files; the dashboard lists the partners whose box does not answer. Run .ci/services first.
 */
public class AppServerTest {
	private static Process server;

	@BeforeClass
	public static void startServices() throws Exception {
		startServer();
		LocalDatabase.startProgram("eBillett", "ebillett.exe");
		Connection.getInstance().login("admin", "admin");
	}

	/** Starts the app server unless one answers (the sales client's mail goes through it too). */
	public static void startServer() throws Exception {
		if (!answers("http://127.0.0.1:8080/whoami/")) {
			new File("log").mkdirs();
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					"com.dx.ebillett.web.HttpServer").inheritIO().start();
			for (int i = 0; i < 60 && !answers("http://127.0.0.1:8080/whoami/"); i++)
				Thread.sleep(500);
		}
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
		assertTrue("mail delivered to the local mailbox", mailbox(subject).contains(subject));
	}

	@Test
	public void aRequestBodyOfAClassNoRemoteCallCarriesIsRefusedUnread() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/rmi/?class=com.dx.mail.MailSender&method=getReplyTo").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		ObjectOutputStream output = new ObjectOutputStream(connection.getOutputStream());
		output.writeObject(new Point(1, 2));
		output.close();
		Result result = (Result) new ObjectInputStream(connection.getInputStream()).readObject();
		assertTrue("refused by the filter, not read: " + result.getException(), result.getException() instanceof InvalidClassException);
	}

	/** The local mailbox once it holds the text, or as it is after ten seconds. */
	public static String mailbox(String text) throws Exception {
		File mailbox = new File("/var/mail/root");
		String mail = "";
		for (int i = 0; i < 40 && !mail.contains(text); i++) {
			Thread.sleep(250);
			mail = mailbox.exists() ? new String(Files.readAllBytes(mailbox.toPath()), "ISO-8859-1") : "";
		}
		return mail;
	}

	@Test
	public void theCustomerFilesHoldTheLogoAndTheCardLayout() throws Exception {
		RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		files.changeLogo(1, new byte[] { 1 });
		assertTrue("logo stored", files.hasLogo(1));
		new File("/mnt/pay-ebillett-showimg/LOGO1.jpg").delete();
		// a row of the first partner's group (data.sql) with no person data; the preview reads its template once logged in
		AccreditetPerson person = DataObject.load(AccreditetPerson.class, "select person.*, null as akkreditering_gruppe_id, navn as gruppe_navn, g.id as group_id, fargekode, fargekode_forgrunn, beskrivelse from akkrediterings_gruppe g left join person on false where g.id = 1").get(0);
		PrintAccreditCard.getInstance().select(person);
		AccreditationPreview back = new AccreditationPreview("accredit-backside.vlc");
		back.select(person);
		back.load();
		for (int i = 0; i < 40 && !back.getText().contains("DELTAKER"); i++)
			Thread.sleep(250);
		assertTrue("card's back side from the partner's layout", back.getText().contains("DELTAKER"));
	}

	@Test
	public void theDashboardListsEveryUnreachablePartner() throws Exception {
		// two active partners whose box (port 9 here) does not answer
		Database.execute("insert into ixpartner (partner_id, navn, ip_adresse, port, ikke_aktiv, ebillett) values (101, 'Nede', '127.0.0.1', 9, '0', '1'), (102, 'Borte', '127.0.0.1', 9, '0', '1')");
		try {
			JList list = (JList) new DxWebServCommFailurePanel().getComponent(0);
			for (int i = 0; i < 40 && list.getModel().getSize() < 2; i++)
				Thread.sleep(250);
			assertEquals(2, list.getModel().getSize());
		} finally {
			Database.execute("delete from ixpartner where partner_id in (101, 102)");
		}
	}
}
