package com.dx.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dx.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * What the date and time fields make of typed text.
 */
public class DateTimeFieldTest {

	private static String day(Date date) {
		// Formats both date and time, so the date assertions also check that the time is midnight.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
	}

	@Test
	public void dateFieldReadsTypedDates() {
		assertEquals("24.12.2023 00:00", day(DateField.parse("24.12.2023")));
		assertEquals("01.02.2024 00:00", day(DateField.parse("1.2.24")));
		// Six digits with no separators are read as ddMMyy.
		assertEquals("24.12.2023 00:00", day(DateField.parse("241223")));
		assertEquals("05.06.2021 00:00", day(DateField.parse("05/06/2021")));
		int year = new GregorianCalendar().get(Calendar.YEAR);
		// A date with no year takes the current one, worked out here so the test holds in any
		// year.
		assertEquals("17.05." + year + " 00:00", day(DateField.parse("17.5")));
		// An impossible date gives null rather than rolling into March.
		assertNull(DateField.parse("31.02.2023"));
		assertNull(DateField.parse("abc"));
		assertNull(DateField.parse(""));
	}

	@Test
	public void dateFieldKeepsLastValidDateAndFormats() {
		DateField field = new DateField();
		field.setDate(new GregorianCalendar(2023, Calendar.MARCH, 9, 14, 30).getTime());
		// The text shows a two-digit year, and getDate drops the time of day.
		assertEquals("09.03.23", field.getTextField().getText());
		assertEquals("09.03.2023 00:00", day(field.getDate()));

		field.getTextField().setText("10.03.2023");
		assertEquals("10.03.2023 00:00", day(field.getDate()));
		// Unreadable text leaves the last valid date in place.
		field.getTextField().setText("10.3x");
		assertEquals("10.03.2023 00:00", day(field.getDate()));

		// Empty text keeps the date unless null is allowed.
		field.getTextField().setText("");
		assertEquals("10.03.2023 00:00", day(field.getDate()));
		field.setAllowNull(true);
		// The text is non-empty first, so the empty text after it is a change the field sees.
		field.getTextField().setText("1");
		field.getTextField().setText("");
		assertNull(field.getDate());
	}

	@Test
	public void timeFieldReadsTypedTimes() {
		assertEquals(8 * 60 + 30, TimeField.parseMinutes("08:30"));
		assertEquals(8 * 60 + 30, TimeField.parseMinutes("830"));
		assertEquals(8 * 60 + 30, TimeField.parseMinutes("8.30"));
		assertEquals(20 * 60, TimeField.parseMinutes("20"));
		// 24:00 wraps to minute 0. -1 marks text that is out of range or unreadable.
		assertEquals(0, TimeField.parseMinutes("24:00"));
		assertEquals(-1, TimeField.parseMinutes("25:00"));
		assertEquals(-1, TimeField.parseMinutes("12:75"));
		assertEquals(-1, TimeField.parseMinutes("kl 8"));
	}

	@Test
	public void timeFieldGivesTheTimeOfDay() {
		// As eFestival's copy dialog: set to the show's start, then a new time typed. The copy is
		// moved by the field's value less Util.ensureTime of the show's start.
		Date start = new GregorianCalendar(2030, Calendar.JUNE, 1, 18, 0).getTime();
		TimeField field = new TimeField(start);
		assertEquals(Util.ensureTime(start), field.getDate());
		field.setText("20:00");
		// 18:00 to 20:00 is 2 × 3 600 000 ms.
		assertEquals(2 * 3600000L, field.getDate().getTime() - Util.ensureTime(start).getTime());
	}

	@Test
	public void dateTimeFieldJoinsDateAndTime() {
		DateTimeField2 field = new DateTimeField2();
		field.setDate(new GregorianCalendar(2023, Calendar.MARCH, 9, 14, 30).getTime());
		assertEquals("09.03.2023 14:30", day(field.getDate()));
		field.getTimeField().setText("1615");
		assertEquals("09.03.2023 16:15", day(field.getDate()));
		field.getDateField().getTextField().setText("11.03.2023");
		assertEquals("11.03.2023 16:15", day(field.getDate()));
	}

	@Test
	public void changeTracksDateField() {
		DateField field = new DateField();
		field.setDate(new GregorianCalendar(2023, Calendar.MARCH, 9).getTime());
		final int[] fired = new int[1];
		DateFieldChange change = new DateFieldChange(field, new ChangeListener() {
			public void change(Change change) {
				fired[0]++;
			}
		});
		field.getTextField().setText("10.03.2023");
		assertEquals(true, change.isChanged());
		field.getTextField().setText("09.03.2023");
		assertEquals(false, change.isChanged());
		// Both edits fire, and the edit back to the original text clears isChanged.
		assertEquals(2, fired[0]);
	}
}
