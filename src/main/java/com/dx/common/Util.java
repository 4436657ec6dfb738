package com.dx.common;

import java.awt.Color;
import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

import com.dx.db.DataObject;

/**
 * Static helpers for dates and times, colours, platform and paths.
 * Times of day are kept on the base day 1 January 1970 (local time), the same day
 * a "HH:mm" SimpleDateFormat gives, so times from either source compare.
 */
public class Util {

	/** Selection colour used behind white text in trees and lists. */
	public static Color background = new Color(0x3D, 0x6E, 0xB0);

	/**
	 * 86,400,000 ms, a fixed 24-hour span.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	// ---- dates and times ----

	/** The date at 00:00:00.000, or null for null. */
	public static Date ensureDate(Date date) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** The time of day (hours, minutes, seconds) moved to the base day. */
	public static Date ensureTime(Date date) {
		return ensureTime(date, false);
	}

	/**
	 * The time of day moved to the base day; with ignoreSeconds only hours and minutes are kept.
	 */
	public static Date ensureTime(Date date, boolean ignoreSeconds) {
		if (date == null)
			return null;
		Calendar in = Calendar.getInstance();
		in.setTime(date);
		Calendar c = baseDay();
		c.set(Calendar.HOUR_OF_DAY, in.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, in.get(Calendar.MINUTE));
		// Seconds left out stay 0 from the base day; milliseconds are always 0.
		if (!ignoreSeconds)
			c.set(Calendar.SECOND, in.get(Calendar.SECOND));
		return c.getTime();
	}

	private static Calendar baseDay() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds too; without it the current millisecond would leak into
		// every base-day time and equal times would compare unequal.
		c.clear();
		c.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		return c;
	}

	/** The calendar day of date with the time of day of time. */
	public static Date merge(Date date, Date time) {
		if (date == null)
			return null;
		// With no time, the date's midnight.
		if (time == null)
			return ensureDate(date);
		Calendar t = Calendar.getInstance();
		t.setTime(time);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, t.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
		return c.getTime();
	}

	/** Seconds since the epoch. */
	public static long getSeconds(Date date) {
		return date.getTime() / 1000;
	}

	/**
	 * Parses "HH:mm" or "HH:mm:ss" (parts may be space padded, e.g. " 9: 5") to a time on the
	 * base day; "24:00" gives midnight at the end of the base day. Null if not a time.
	 */
	public static Date getTime(String time) {
		if (time == null)
			return null;
		// split drops trailing empty parts, so "12:" has one part and gives null, while "12:30:"
		// is read as 12:30.
		String[] parts = time.split(":");
		if (parts.length < 2 || parts.length > 3)
			return null;
		try {
			Calendar c = baseDay();
			// Calendar is lenient, so out-of-range parts roll over instead of failing: "24:00"
			// becomes 00:00 on 2 January 1970 and "10:75" becomes 11:15.
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
			if (parts.length == 3)
				c.set(Calendar.SECOND, Integer.parseInt(parts[2].trim()));
			return c.getTime();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Parses "dd.MM.yyyy" with TextUtil's date format; null if not a date. */
	public static Date getDate(String date) {
		return date == null ? null : TextUtil.parseDate(date.trim());
	}

	/** Date "dd.MM.yyyy" at time "HH:mm[:ss]". */
	public static Date getDateTime(String date, String time) {
		return merge(getDate(date), getTime(time));
	}

	/** Today at 00:00. */
	public static Date today() {
		return ensureDate(new Date());
	}

	/** The last millisecond of the date's day. */
	public static Date maxTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(ensureDate(date));
		c.add(Calendar.DATE, 1);
		// Adding a calendar day before subtracting 1 ms keeps a 23- or 25-hour day ending at
		// 23:59:59.999.
		return new Date(c.getTimeInMillis() - 1);
	}

	/** date with amount added to the Calendar field. */
	public static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	public static Date getDateOffset(Date date, int field, int amount) {
		return add(date, field, amount);
	}

	/** date with the Calendar field set to 0. */
	public static Date nullOut(Date date, int field) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The lenient Calendar rolls back 1-based fields: DAY_OF_MONTH set to 0 gives the last day
		// of the previous month.
		c.set(field, 0);
		return c.getTime();
	}

	/** Calendar days from the day of from to the day of to. */
	public static int getDays(Date from, Date to) {
		// Rounding absorbs daylight-saving shifts: a span holding a 23-hour day gives 23/24 = 0.96
		// and still counts as one day, where truncating would give 0.
		return (int) Math.round((ensureDate(to).getTime() - ensureDate(from).getTime()) / (double) DAY);
	}

	/** Whole hours from from to to. */
	public static int getHours(Date from, Date to) {
		// Truncates toward zero: 90 minutes give 1, minus 90 minutes give -1.
		return (int) ((to.getTime() - from.getTime()) / (60L * 60 * 1000));
	}

	/** later minus earlier, in whole units of the Calendar field. */
	public static int diff(Date later, Date earlier, int field) {
		switch (field) {
			case Calendar.YEAR:
			case Calendar.MONTH: {
				Calendar a = Calendar.getInstance();
				a.setTime(later);
				Calendar b = Calendar.getInstance();
				b.setTime(earlier);
				// Counts month boundaries and ignores the day: 31 January to 1 February is 1, and
				// November 2020 to February 2021 is 12 + 1 - 10 = 3.
				int months = (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
				// Years are months divided by 12, truncated: 23 months give 1 year.
				return field == Calendar.YEAR ? months / 12 : months;
			}
			case Calendar.DATE:
			case Calendar.DAY_OF_YEAR:
			case Calendar.DAY_OF_WEEK:
				return getDays(earlier, later);
			case Calendar.WEEK_OF_YEAR:
			case Calendar.WEEK_OF_MONTH:
				// Whole weeks, truncated: 13 days give 1.
				return getDays(earlier, later) / 7;
		}
		long unit;
		switch (field) {
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				unit = 60L * 60 * 1000;
				break;
			case Calendar.MINUTE:
				unit = 60L * 1000;
				break;
			case Calendar.SECOND:
				unit = 1000L;
				break;
			case Calendar.MILLISECOND:
				unit = 1L;
				break;
			default:
				throw new IllegalArgumentException("Unsupported field " + field);
		}
		return (int) ((later.getTime() - earlier.getTime()) / unit);
	}

	/** end minus start, in whole units of the Calendar field. */
	public static int diffDateField(Date start, Date end, int field) {
		return diff(end, start, field);
	}

	/** True when the periods [start1, end1) and [start2, end2) share time. */
	public static boolean overlaps(Date start1, Date end1, Date start2, Date end2) {
		// Half-open periods: one ending exactly when the other starts does not overlap.
		return start1.getTime() < end2.getTime() && start2.getTime() < end1.getTime();
	}

	/** Full years from birth to at. */
	public static int getAge(Date birth, Date at) {
		Calendar b = Calendar.getInstance();
		b.setTime(birth);
		Calendar a = Calendar.getInstance();
		a.setTime(at);
		int age = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		// One year less while the birthday in the year of at is still to come: born 15 March 2000,
		// at 14 March 2020 gives 20 - 1 = 19.
		if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH)
				|| (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)))
			age--;
		return age;
	}

	// ---- comparing ----

	/** Null-safe equals. */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Null-safe compareToIgnoreCase; null sorts first. */
	public static int compareToIgnoreCase(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	/** Throws IllegalArgumentException unless object is a type. */
	public static void verifyType(Class<?> type, Object object) {
		if (!type.isInstance(object))
			throw new IllegalArgumentException(String.format("Expected %s, got %s", type.getName(),
					object == null ? "null" : object.getClass().getName()));
	}

	/** MD5 (hex) of the serialized objects; equal lists give equal checksums. */
	public static String createChecksum(List<? extends DataObject> objects) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			for (DataObject object : objects)
				out.writeObject(object);
			// Closing flushes the stream's buffered data into bytes; reading before it could miss
			// the last objects.
			out.close();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest(bytes.toByteArray()))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Kroner to øre, rounded. */
	public static int amountInt(double amount) {
		// Example: 12.5 gives 1250. The øre must fit an int, so amounts stay within about 21.4
		// million kroner.
		return (int) Math.round(amount * 100);
	}

	/** The value big-endian in the given number of bytes. */
	public static byte[] intToBytes(int value, int bytes) {
		byte[] b = new byte[bytes];
		// Fills from the last byte back: 0x01020304 in 4 bytes gives 01 02 03 04; in 2 bytes only
		// 03 04 remain.
		for (int i = bytes - 1; i >= 0; i--) {
			b[i] = (byte) (value & 0xff);
			// The unsigned shift brings in zeros, so extra leading bytes are 00 even for
			// negatives: -1 in 6 bytes gives 00 00 FF FF FF FF.
			value >>>= 8;
		}
		return b;
	}

	public static boolean isWithin(int x, int y, int width, int height, int px, int py) {
		// Left and top edges are inside, right and bottom are not: with x 10 and width 5, px 10 to
		// 14 hit.
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	// ---- parsing ----

	/** Follows a dotted path ("tunnel.host") through nested Maps; defaultValue if any step is missing. */
	public static Object getByPath(Map<?, ?> map, String path, Object defaultValue) {
		Object current = map;
		// Each step must land on a Map; a missing key, a null value or a non-Map on the way gives
		// defaultValue.
		for (String key : path.split("\\.")) {
			if (!(current instanceof Map))
				return defaultValue;
			current = ((Map<?, ?>) current).get(key);
		}
		return current == null ? defaultValue : current;
	}

	/** The capture groups of regex matched against the whole text; empty when it does not match. */
	public static String[] extract(String text, String regex) {
		if (text == null)
			return new String[0];
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// Groups that took no part in the match come back null.
		if (!matcher.matches())
			return new String[0];
		String[] groups = new String[matcher.groupCount()];
		for (int i = 0; i < groups.length; i++)
			groups[i] = matcher.group(i + 1);
		return groups;
	}

	/** Parses "a=1&b=2&" into properties. */
	public static Properties parseParamString(String params) {
		Properties properties = new Properties();
		if (params == null)
			return properties;
		for (String pair : params.trim().split("&")) {
			// Skips the empty pieces that "&&" or a leading "&" leave.
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			// Only the first "=" splits, so "a=b=c" gives a = "b=c"; a pair without "=" gets an
			// empty value, and a repeated key keeps its last value.
			if (eq < 0)
				properties.setProperty(pair, "");
			else
				properties.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return properties;
	}

	// ---- colours ----

	/** "RRGGBB" (a leading # is allowed) to a Color. */
	public static Color parseColor(String hex) {
		if (hex.startsWith("#"))
			hex = hex.substring(1);
		return new Color(Integer.parseInt(hex.trim(), 16));
	}

	/** A Color as "RRGGBB"; null for null. */
	public static String getColorHex(Color color) {
		if (color == null)
			return null;
		// Upper-case hex; the alpha channel is dropped.
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	public static Color getDefaultBackgroundColor() {
		Color color = UIManager.getColor("Panel.background");
		// Fallback when the look and feel has no panel background.
		return color != null ? color : parseColor("E8E8E8");
	}

	public static Color getDefaultForegroundColor() {
		Color color = UIManager.getColor("Label.foreground");
		return color != null ? color : Color.BLACK;
	}

	// ---- platform ----

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/** Windows Vista or later (NT 6.0+). */
	public static boolean isVista() {
		if (!isWindows())
			return false;
		try {
			// A version that is not a plain number counts as older.
			return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	/** Development mode: system property (or setting) devel=true. */
	public static boolean isDevel() {
		return Boolean.parseBoolean(System.getProperty("devel"));
	}

	/** The Java specification version as a number: 1.8 for Java 8, 17.0 for Java 17. */
	public static double getJavaVersion() {
		String version = System.getProperty("java.specification.version", "0");
		try {
			// "1.8" parses to 1.8 and "17" to 17.0, so one >= comparison covers both numbering
			// schemes.
			return Double.parseDouble(version);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The directory the program runs in. */
	public static String getWorkingDirectory() {
		return System.getProperty("user.dir");
	}

	/**
	 * The per-user directory for settings, logs and temporary files (%APPDATA%\DX on Windows,
	 * ~/.dx elsewhere); created when missing.
	 */
	public static String getDataStoragePath() {
		File dir;
		String appData = System.getenv("APPDATA");
		// Without APPDATA, Windows also falls back to ~/.dx.
		if (isWindows() && appData != null)
			dir = new File(appData, "DX");
		else
			dir = new File(System.getProperty("user.home"), ".dx");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Throws IOException when host cannot be reached on port 80. */
	public static void ping(String host) throws IOException {
		Socket socket = new Socket();
		try {
			// Waits at most 5000 ms; a timeout or refusal ends in an IOException, and the socket
			// is closed either way.
			socket.connect(new InetSocketAddress(host, 80), 5000);
		} finally {
			socket.close();
		}
	}

	/** Opens the file with the program the desktop associates with it. */
	public static void openFile(String path) throws IOException {
		File file = new File(path);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(file);
		} else {
			// Without Desktop support the platform's own opener command is run.
			exec(file.getAbsolutePath());
		}
	}

	/** Opens the mail client with a new message; subject and body may be null. */
	public static void openMailClient(String to, String subject, String body) throws IOException {
		List<String> params = new ArrayList<String>();
		if (subject != null)
			params.add("subject=" + encode(subject));
		if (body != null)
			params.add("body=" + encode(body));
		StringBuilder uri = new StringBuilder("mailto:").append(to == null ? "" : to);
		for (int i = 0; i < params.size(); i++)
			uri.append(i == 0 ? '?' : '&').append(params.get(i));
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			Desktop.getDesktop().mail(URI.create(uri.toString()));
		} else {
			exec(uri.toString());
		}
	}

	private static String encode(String text) {
		try {
			// URLEncoder writes spaces as "+", which mailto does not read as a space; a literal
			// "+" is already "%2B", so only spaces change.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void exec(String target) throws IOException {
		if (isWindows())
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", target });
		else if (isMac())
			Runtime.getRuntime().exec(new String[] { "open", target });
		else
			Runtime.getRuntime().exec(new String[] { "xdg-open", target });
	}

	/** monitor.wait(), for callers holding its lock; an interrupt just returns. */
	public static void wait(Object monitor) {
		try {
			monitor.wait();
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
