package com.dx.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The date, parsing and path rules of Util that shows, activities and the login rest on.
 */
public class UtilTest {

	private static Date at(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}

	@Test
	public void timesFromTextAndFromDatesShareTheBaseDay() {
		assertEquals(at(1970, 1, 1, 19, 30, 0), Util.getTime("19:30"));
		assertEquals(at(1970, 1, 1, 13, 0, 15), Util.getTime("13:00:15"));
		// Schedule pads with spaces: " 9: 5" is 09:05
		assertEquals(at(1970, 1, 1, 9, 5, 0), Util.getTime(" 9: 5"));
		// 24:00 is the end of the base day, after every other time
		assertTrue(Util.getTime("24:00").after(Util.getTime("23:59")));
		assertNull(Util.getTime("kl sju"));

		Date show = at(2012, 5, 12, 19, 30, 42);
		assertEquals(at(1970, 1, 1, 19, 30, 42), Util.ensureTime(show));
		assertEquals(Util.getTime("19:30"), Util.ensureTime(show, true));
		assertEquals(at(2012, 5, 12, 0, 0, 0), Util.ensureDate(show));
	}

	@Test
	public void mergeTakesTheDayOfOneAndTheTimeOfTheOther() {
		Date dato = at(2012, 5, 12, 0, 0, 0);
		Date tidspunkt = at(1999, 1, 1, 18, 30, 0);
		assertEquals(at(2012, 5, 12, 18, 30, 0), Util.merge(dato, tidspunkt));
		assertEquals(at(2012, 5, 12, 13, 0, 0), Util.merge(at(2012, 5, 12, 8, 15, 0), Util.getTime("13:00:00")));
		assertEquals(at(2009, 2, 4, 15, 0, 0), Util.getDateTime("04.02.2009", "15:00"));
	}

	@Test
	public void dayAndTimeArithmetic() {
		assertEquals(at(2012, 5, 13, 10, 0, 0), Util.add(at(2012, 5, 12, 10, 0, 0), Calendar.DATE, 1));
		assertEquals(at(2012, 5, 12, 10, 30, 0), Util.add(at(2012, 5, 12, 10, 0, 0), Calendar.MINUTE, 30));
		// days count calendar days, whatever the time of day (and across summer time)
		assertEquals(2, Util.getDays(at(2012, 3, 24, 23, 0, 0), at(2012, 3, 26, 1, 0, 0)));
		assertEquals(5, Util.getHours(at(2012, 5, 12, 10, 0, 0), at(2012, 5, 12, 15, 30, 0)));
		assertEquals(90, Util.diff(at(2012, 5, 12, 11, 30, 0), at(2012, 5, 12, 10, 0, 0), Calendar.MINUTE));
		assertEquals(at(2012, 5, 12, 23, 59, 59).getTime() + 999, Util.maxTime(at(2012, 5, 12, 8, 0, 0)).getTime());
		assertEquals(9, Util.getAge(at(2002, 6, 10, 0, 0, 0), at(2012, 6, 9, 0, 0, 0)));
		assertEquals(10, Util.getAge(at(2002, 6, 10, 0, 0, 0), at(2012, 6, 10, 0, 0, 0)));
		assertTrue(Util.overlaps(at(2012, 1, 1, 10, 0, 0), at(2012, 1, 1, 12, 0, 0), at(2012, 1, 1, 11, 0, 0), at(2012, 1, 1, 13, 0, 0)));
		assertTrue(!Util.overlaps(at(2012, 1, 1, 10, 0, 0), at(2012, 1, 1, 12, 0, 0), at(2012, 1, 1, 12, 0, 0), at(2012, 1, 1, 13, 0, 0)));
	}

	@Test
	public void loginAnswerIsReadByPathAndConnectionString() {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("id", 42);
		Map<String, Object> database = new HashMap<String, Object>();
		database.put("connection_string", "dbuser:secret@tcp(127.0.0.1)/ebillett");
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("user", user);
		json.put("database", database);

		assertEquals(42, (int) (Integer) Util.getByPath(json, "user.id", 0));
		assertEquals("fallback", Util.getByPath(json, "tunnel.host", "fallback"));
		assertNull(Util.getByPath(json, "user.id.more", null));

		String[] parts = Util.extract((String) Util.getByPath(json, "database.connection_string", null), "(.*):(.*)@tcp\\((.*)\\)/(.*)");
		assertArrayEquals(new String[] {"dbuser", "secret", "127.0.0.1", "ebillett"}, parts);
		assertEquals(0, Util.extract("nonsense", "(.*):(.*)@tcp\\((.*)\\)/(.*)").length);
	}

	@Test
	public void smallParsers() {
		Properties p = Util.parseParamString("status=ok&ref=1234&");
		assertEquals("ok", p.getProperty("status"));
		assertEquals("1234", p.getProperty("ref"));
		assertEquals("E8E8E8", Util.getColorHex(Util.parseColor("e8e8e8")));
		assertEquals(12350, Util.amountInt(123.5));
		assertArrayEquals(new byte[] {0, 0, 0x23, 0x2d}, Util.intToBytes(9005, 4));
	}

	/** GuiUtil.getParent: the nearest ancestor that is a component of the type, a subclass of it included. */
	@Test
	public void getParentFindsTheNearestAncestorOfTheType() {
		JButton button = new JButton();
		JPanel panel = new JPanel();
		JLayeredPane layered = new JLayeredPane();
		JDesktopPane desktop = new JDesktopPane();
		panel.add(button);
		layered.add(panel);
		desktop.add(layered);
		assertSame(panel, GuiUtil.getParent(button, JComponent.class));
		// a JLayeredPane is no JDesktopPane
		assertSame(desktop, GuiUtil.getParent(button, JDesktopPane.class));
	}

	/** A program that logs and then returns from main ends: the log writer does not keep it running. */
	@Test
	public void aProgramThatLogsEndsWhenMainReturns() throws Exception {
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Logger.class.getName())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = process.waitFor(30, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, process.exitValue());
	}
}
