/*
 * Static helpers for turning strings, numbers and dates into display text, parsing a few fixed
 * formats back, and some small conversions such as hex, MD5 and a random password. Day names, the
 * list joiner and the plural helper produce Norwegian words. The pattern formatters and the
 * calendar are shared static instances, so each method that uses them locks that instance for the
 * whole call, because DateFormat and Calendar hold mutable state between calls. The style
 * formatters and the price format come from the default locale when the class loads.
 */
package com.dx.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

public class TextUtil {

	/**
	 * Set up in the static block to round to at most two decimals; fewer digits are not padded, so
	 * 2.5 prints as 2.5.
	 */
	private static NumberFormat priceFormat;
	private static DateFormat shortDateFormat = SimpleDateFormat
			.getDateInstance(SimpleDateFormat.SHORT);
	private static DateFormat longDateFormat = SimpleDateFormat
			.getDateInstance(SimpleDateFormat.LONG);
	private static DateFormat dateTimeFormat = SimpleDateFormat
			.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);

	static {
		priceFormat = NumberFormat.getNumberInstance();
		priceFormat.setMaximumFractionDigits(2);
	}

	public static String reverse(String s) {
		// Builds the result one char at a time from the last index down; an empty input returns an
		// empty string.
		String s2 = "";
		for (int i = s.length() - 1; i >= 0; i--) {
			s2 += s.charAt(i);
		}

		return s2;
	}

	public static String utf8toiso8859(String utf8) {

		Charset utf8charset = Charset.forName("UTF-8");
		Charset iso88591charset = Charset.forName("ISO-8859-1");

		ByteBuffer inputBuffer = ByteBuffer.wrap(utf8.getBytes());

		// decode UTF-8
		CharBuffer data = utf8charset.decode(inputBuffer);

		// encode ISO-8859-1
		ByteBuffer outputBuffer = iso88591charset.encode(data);
		byte[] outputData = outputBuffer.array();
		return new String(outputData);
	}

	public static String iso8859toutf8(String iso8859)
			throws UnsupportedEncodingException {
		return new String(new String(iso8859.getBytes(), "ISO-8859-1")
				.getBytes("UTF-8"));
	}

	/**
	 * Encodes with ISO-8859-1 and decodes with the platform default charset; chars ISO-8859-1
	 * cannot hold become the encoder's replacement byte.
	 */
	public static String forceIso8859(String text) {
		try {
			return new String(text.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * StringTokenizer treats every char of delimiter as a separator and drops empty tokens, so
	 * "a,,b" with "," gives [a, b].
	 */
	public static List<String> explode(String str, String delimiter) {
		StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
		ArrayList<String> result = new ArrayList<String>();

		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}

		return result;
	}

	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private static DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static DateFormat dayMonthFormat = new SimpleDateFormat("dd.MMM");

	/**
	 * Formats as yyyy-MM-dd; the lock guards the shared formatter, which keeps state between
	 * calls.
	 */
	public static String dbFormat(Date d) {
		synchronized (dbFormat) {
			return dbFormat.format(d);
		}
	}

	public static Date dbFormat(String d) throws ParseException {
		synchronized (dbFormat) {
			return dbFormat.parse(d);
		}
	}

	public static String getTimeText(Date start, Date end) {

		// Breaks the gap into days, hours, minutes and seconds, each step keeping only the
		// remainder. For 90061000 ms: 1 day leaves 3661000, 1 hour leaves 61000, 1 minute leaves
		// 1000, 1 second, so "01:01:01:01".
		long used = end.getTime() - start.getTime();
		int days = (int) (used / (1000 * 60 * 60 * 24));
		used = used % (1000 * 60 * 60 * 24);
		int hours = (int) (used / (1000 * 60 * 60));
		used = used % (1000 * 60 * 60);
		int minutes = (int) (used / (1000 * 60));
		used = used % (1000 * 60);
		int seconds = (int) (used / (1000));
		return String.format("%02d:%02d:%02d:%02d", days, hours, minutes,
				seconds);
	}

	public static boolean containsAny(String str, String charSequence) {
		// Tests each char of charSequence on its own; an empty charSequence returns false.
		for (int i = 0; i < charSequence.length(); i++) {
			String chr = charSequence.substring(i, i + 1);
			if (str.contains(chr))
				return true;
		}
		return false;
	}

	/**
	 * Reads "name=value" pairs split on ';'. Only the first '=' splits, so the value may contain
	 * more. Tokens with no '=' or with '=' at index 0 are skipped, and a repeated name keeps its
	 * last value. For "a=1;=x;b=c=d" the result is a=1 and b=c=d.
	 */
	public static Properties parseValues(String values) {

		Properties props = new Properties();
		StringTokenizer tokenizer = new StringTokenizer(values, ";");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			int index = token.indexOf("=");
			if (index > 0) {
				String name = token.substring(0, index);
				String value = token.substring(index + 1);
				props.setProperty(name, value);
			}
		}

		return props;
	}

	/**
	 * Parses dd.MM.yyyy and returns null rather than throwing when the text does not match.
	 */
	public static Date parseDate(String date) {
		synchronized (dateFormat) {
			try {
				return dateFormat.parse(date);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	public static String formatDate(Date d) {
		synchronized (dateFormat) {
			return dateFormat.format(d);
		}
	}

	public static String formatTime(Date t) {
		synchronized (timeFormat) {
			return timeFormat.format(t);
		}
	}

	public static String formatDateTime(Date d) {
		// Each half takes its own lock in turn, so the two calls are not one atomic step.
		return String.format("%s %s", formatDate(d), formatTime(d));
	}

	public static Date parseTime(String time) {
		synchronized (timeFormat) {
			try {
				return timeFormat.parse(time);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	/**
	 * One calendar in the default time zone, shared by both day-name methods under its own lock.
	 */
	private static GregorianCalendar cal = new GregorianCalendar();

	public static String getDayShortName(Date dato) {
		synchronized (cal) {
			cal.setTime(dato);
			// Sunday is the only DAY_OF_WEEK value not matched, so it reaches the return after the
			// switch.
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return "MAN";
			case Calendar.TUESDAY:
				return "TIR";
			case Calendar.WEDNESDAY:
				return "ONS";
			case Calendar.THURSDAY:
				return "TOR";
			case Calendar.FRIDAY:
				return "FRE";
			case Calendar.SATURDAY:
				return "LØR";
			}
			return "SØN";
		}
	}

	public static String getDayName(Date dato) {
		synchronized (cal) {
			cal.setTime(dato);
			switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return "Mandag";
			case Calendar.TUESDAY:
				return "Tirsdag";
			case Calendar.WEDNESDAY:
				return "Onsdag";
			case Calendar.THURSDAY:
				return "Torsdag";
			case Calendar.FRIDAY:
				return "Fredag";
			case Calendar.SATURDAY:
				return "Lørdag";
			}
			return "Søndag";
		}
	}

	/**
	 * Each digit char code is taken mod 7, pairing the i-th char from the front with the i-th from
	 * the back, and the joined digits are read as a long and printed in upper-case hex. For 12:
	 * '1' (49) gives 0 and '2' (50) gives 1, so buf is "0110", and 110 becomes "6E".
	 */
	public static String randomizeNumber(long number) {
		String strNumber = String.valueOf(number);

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < strNumber.length(); i++) {
			int x = strNumber.charAt(i) % 7;
			int y = strNumber.charAt(strNumber.length() - 1 - i) % 7;
			buf.append(x);
			buf.append(y);
		}

		return Long.toHexString(Long.valueOf(buf.toString())).toUpperCase();
	}

	public static String[] split(String s, String delimiter) {
		StringTokenizer tokenizer = new StringTokenizer(s, delimiter);
		String[] strings = new String[tokenizer.countTokens()];

		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			strings[i] = tokenizer.nextToken();
			i++;
		}

		return strings;
	}

	/**
	 * Word-wraps s into lines of at most length chars, breaking at the last space inside the
	 * window and dropping that space. length must be at least 1 for the loop to advance. "hello
	 * world foo" with 8 gives [hello, world, foo].
	 */
	public static List<String> split(String s, int length) {

		ArrayList<String> result = new ArrayList<String>();
		boolean finished = false;
		String rest = s;

		while (!finished) {
			if (length >= rest.length()) {
				result.add(rest);
				finished = true;
				continue;
			}

			// Scans back from the window's last index; the space is only looked for inside the
			// first length chars.
			for (int i = length - 1; i >= 0; i--) {
				if (rest.charAt(i) == ' ') {
					result.add(rest.substring(0, i));

					rest = rest.substring(i + 1);
					break;
				} else if (i==0){
					result.add(rest.substring(0,length));
					rest = rest.substring(length);
				}
			}
		}

		return result;
	}

	/**
	 * Wraps s with split and joins the lines with <br> inside an html/body pair.
	 */
	public static String formatWidthAsHtml(String s, int length) {
		List<String> lines = split(s, length);
		StringBuffer buf = new StringBuffer("<html><body>");

		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);

			buf.append(line);

			if (i < lines.size() - 1) {
				buf.append("<br>");
			}

		}
		return buf.append("</body></html>").toString();
	}

	/**
	 * Left-pads with filler up to length. A longer number keeps its leading digits: (42, '0', 5)
	 * gives "00042" and (123456, '0', 4) gives "1234".
	 */
	public static String format(long number, char filler, int length) {

		String n = String.valueOf(number);

		if (n.length() <= length) {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < length - n.length(); i++) {
				buf.append(filler);
			}

			buf.append(n);
			return buf.toString();

		} else {
			return n.substring(0, length);
		}
	}

	public static String format(String str, char filler, int length) {
		if (str.length() <= length) {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < length - str.length(); i++) {
				buf.append(filler);
			}

			buf.append(str);
			return buf.toString();

		} else {
			return str.substring(0, length);
		}
	}

	/**
	 * Capitalises the first letter of each space-separated word: ASCII a–z by subtracting 32, and
	 * æ, ø and å by the switch. Runs of spaces collapse to one because the tokenizer drops empty
	 * tokens. "ole  hansen" gives "Ole Hansen".
	 */
	public static String ucw(String str) {
		StringTokenizer tokenizer = new StringTokenizer(str, " ");
		String result = "";
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();

			char c0 = word.charAt(0);

			if (c0 >= 'a' && c0 <= 'z') {
				c0 -= 32;
			} else {
				switch (c0) {
				case 'æ':
					c0 = 'Æ';
					break;
				case 'ø':
					c0 = 'Ø';
					break;
				case 'å':
					c0 = 'Å';
					break;
				}
			}

			result += c0 + word.substring(1);

			if (tokenizer.hasMoreTokens()) {
				result += " ";
			}
		}

		return result;
	}

	public static String merge(List<String> strings, String mergeWith) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < strings.size(); i++) {
			String s = strings.get(i);
			buf.append(s);

			if (i < strings.size() - 1) {
				buf.append(mergeWith);
			}
		}

		return buf.toString();
	}

	/**
	 * Joins with ", " except before the last item, which gets " og ": [a, b, c] gives "a, b og c";
	 * one item gets no separator.
	 */
	public static String mergeReadable(List<String> strings) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < strings.size(); i++) {
			String s = strings.get(i);
			buf.append(s);

			if (i == strings.size() - 2) {
				buf.append(" og ");

			} else if (i < strings.size() - 1) {
				buf.append(", ");
			}
		}

		return buf.toString();
	}

	/**
	 * Builds six chars. For each, charKind 0 or 1 appends a lowercase letter from index (0x61 +
	 * 0..25), and 2 appends a digit char from nextInt(9) added to 0x30.
	 */
	public static String generatePassword() {
		Random random = new SecureRandom();

		StringBuffer pwdBuf = new StringBuffer();

		for (int i = 0; i < 6; i++) {
			int index = random.nextInt(26);

			if (index < 0) {
				index *= -1;
			}

			int charKind = random.nextInt(3);

			if (charKind < 0) {
				charKind *= -1;
			}

			switch (charKind) {
			case 0:
			case 1:
				pwdBuf.append((char) (index + 0x61));
				break;
			default:
				int number = random.nextInt(9);

				if (number < 0) {
					number *= -1;
				}

				pwdBuf.append((char) (number + 0x30));
				break;
			}
		}

		return pwdBuf.toString();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(TextUtil.md5("Pellepolitibil"));
	}

	/**
	 * Compares the date parts from Util: if to does not fall after from, only from is printed in
	 * long style. A span of exactly one day (86400000 ms) whose end time is before 8 hours also
	 * counts as one day. Otherwise, a range in the same month prints from's day number before to's
	 * day and month; different months print both day and month parts; the year is always from's.
	 */
	public static String getDateStringForPeriode(Date from, Date to) {
		Date fromDate = Util.ensureDate(from);
		Date toDate = Util.ensureDate(to);
		Date toTime = Util.ensureTime(to);

		if (toDate.getTime() <= fromDate.getTime()) {
			return TextUtil.format(fromDate, DateFormat.LONG);
		}
		// ending the next day before 08:00 counts as a single day
		else if ((toDate.getTime() - fromDate.getTime()) == 86400000
				&& toTime.getTime() < (8 * 3600000)) {
			return TextUtil.format(fromDate, DateFormat.LONG);
		} else {
			GregorianCalendar calFrom = new GregorianCalendar();
			calFrom.setTime(from);
			GregorianCalendar calTo = new GregorianCalendar();
			calTo.setTime(to);

			if (calFrom.get(Calendar.MONTH) == calTo.get(Calendar.MONTH)) {
				return String.format("%02d-%s %d",
						calFrom.get(Calendar.DAY_OF_MONTH),
						dayMonthFormat.format(to),
						calFrom.get(Calendar.YEAR));
			} else {
				return String.format("%s-%s %d", dayMonthFormat.format(from),
						dayMonthFormat.format(to), calFrom.get(Calendar.YEAR));
			}
		}
	}

	public static String strip(String line, char stripChar) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == stripChar) {
				continue;
			}

			buffer.append(c);
		}

		return buffer.toString();
	}

	/**
	 * Accepts printable ASCII (32–126) plus the six Norwegian letters æ, Æ, ø, Æ, å and Å; all
	 * other chars are rejected.
	 */
	public static boolean isValidTextCharacter(char c) {
		return (c >= 32 && c <= 126) || c == 'æ' || c == 'Æ' || c == 'ø'
				|| c == 'Ø' || c == 'å' || c == 'Å';
	}

	/**
	 * Keeps only the chars '0'–'9' and parses them, so "12-34 kr" gives 1234 and text with no
	 * digits gives 0.
	 */
	public static int safeNumberFormat(String s) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c - 48 >= 0 && c - 48 <= 9) {
				buf.append(c);
			}
		}

		String str = buf.toString();
		if (str.length() == 0) {
			return 0;
		} else {

			return Integer.valueOf(str);
		}
	}

	private static final char[] HEX_BYTES = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Writes each byte as two upper-case hex digits, high nibble first. The & 0x0F after the shift
	 * drops the sign bits, so byte -1 gives "FF".
	 */
	public static String toHexString(byte[] buffer) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < buffer.length; i++) {
			int right = (buffer[i] & 0x0F);
			int left = (buffer[i] >> 4 & 0x0F);

			buf.append(HEX_BYTES[left]).append(HEX_BYTES[right]);
		}

		return buf.toString();
	}

	public static String format(double price) {
		return priceFormat.format(price);
	}

	public static String format(Double price) {
		return priceFormat.format(price);
	}

	public static String format(Date date) {
		return dateTimeFormat.format(date);
	}

	/**
	 * Handles only LONG and SHORT; any other style returns a message string instead of a formatted
	 * date.
	 */
	public static String format(Date date, int style) {
		if (style == DateFormat.LONG) {
			return longDateFormat.format(date);
		} else if (style == DateFormat.SHORT) {
			return shortDateFormat.format(date);
		}

		return "No such format " + style;
	}

	/**
	 * Returns one "?" per element joined by commas, so three fields give "?,?,?" and an empty
	 * array gives "".
	 */
	public static String createMultipleFieldList(Object[] fields) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < fields.length; i++) {
			buf.append("?");
			if (i < fields.length - 1) {
				buf.append(",");
			}
		}

		return buf.toString();
	}

	public static String list(List list) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);

			buf.append(String.valueOf(o));

			if (i < list.size() - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	public static String list(Object[] list) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < list.length; i++) {
			Object o = list[i];

			buf.append(String.valueOf(o));

			if (i < list.length - 1) {
				buf.append(",");
			}
		}
		return buf.toString();
	}

	/**
	 * Only a count of exactly 1 keeps s as it is, so 0 also gets the plural: a word ending in "e"
	 * gains "r", any other word gains "er".
	 */
	public static String multi(String s, int antall) {
		if (antall == 1) {
			return s;
		}

		if (s.endsWith("e")) {
			return s + "r";
		}

		return s + "er";
	}

	/**
	 * Turns the object's package into a slash path: class a.b.C gives "/a/b". A class with no
	 * package makes lastIndexOf return -1, and substring then throws.
	 */
	public static String getPath(Object object) {
		String className = object.getClass().getName();
		String path = className.replace('.', '/');
		return '/' + path.substring(0, path.lastIndexOf('/'));
	}

	public static String md5(String content) {
		return md5(content.getBytes());
	}

	/**
	 * Gives the 16-byte digest as 32 lowercase hex chars, or null if the JVM has no MD5 provider.
	 */
	public static String md5(byte[] content) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();

			algorithm.update(content);
			byte messageDigest[] = algorithm.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			return null;
		}
	}

	public static String format(float price, int decimals) {
		return format(price, decimals, true);
	}

	/**
	 * Sets the minimum and maximum fraction digits to the same value, so the output always has
	 * exactly that many decimals.
	 */
	public static String format(float price, int decimals, boolean grouping) {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
		numberFormat.setGroupingUsed(grouping);

		return numberFormat.format(price);
	}

	public static String removeSpaces(String text) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			if (c != ' ') {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * The column widths array is sized from the first row, so no row may be longer than it. Each
	 * cell is printed left-aligned to its column's widest value plus two spaces, and null counts
	 * as empty.
	 */
	public static void printTable(String[][] strings) {
		int[] columnSizes = new int[strings[0].length];

		for (int i = 0; i < strings.length; i++) {
			String[] row = strings[i];

			for (int j = 0; j < row.length; j++) {
				String column = row[j];

				if (column == null) {
					column = "";
				}

				if (column.length() > columnSizes[j]) {
					columnSizes[j] = column.length();
				}
			}
		}

		for (int i = 0; i < strings.length; i++) {
			String[] row = strings[i];

			for (int j = 0; j < row.length; j++) {
				String column = row[j];

				// A column whose cells are all empty or null has width 0 and is left out of the
				// output.
				if(columnSizes[j] > 0) {
					String format = "%-" + (columnSizes[j] + 2) + "s";
					System.out.printf(format, column == null ? "" : column);
				}
			}
			System.out.println();
		}
	}
}
