package com.dx.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * Time entry field (HH:mm). getDate gives the time of day on 1 January 1970, as Util.ensureTime
 * does.
 */
public class TimeField extends JTextField implements DateFieldInterface {

	private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?:[:.,]?(\\d{2}))?");

	private Date date;
	/**
	 * All times are placed on this one fixed day, so two dates from this field are equal exactly
	 * when their hour and minute match.
	 */
	private Date day = DateField.startOfDay(new GregorianCalendar(1970, Calendar.JANUARY, 1).getTime());
	private boolean allowNull;
	/**
	 * Set while showTime writes the text, so reformatting is not parsed again and fires no second
	 * change.
	 */
	private boolean updating;
	private List<DateTimeListener> listeners = new ArrayList<DateTimeListener>();

	public TimeField() {
		this(null);
	}

	public TimeField(Date date) {
		super(5);
		getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				if (!updating) {
					textChanged();
				}
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Leaving the field rewrites the text as HH:mm of the last valid time, replacing
				// any invalid text still shown.
				showTime();
			}
		});
		setDate(date);
	}

	/**
	 * Minutes after midnight of typed text: H, HH, HMM, HHMM, H:mm or HH:mm (also with . or ,);
	 * -1 for invalid text. 24:00 is read as 00:00.
	 */
	public static int parseMinutes(String text) {
		if (text == null) {
			return -1;
		}
		text = text.trim();
		Matcher m = TIME.matcher(text);
		if (!m.matches()) {
			if (text.matches("\\d{3}")) {
				m = TIME.matcher(text.substring(0, 1) + ":" + text.substring(1));
				m.matches();
			} else {
				return -1;
			}
		}
		int hours = Integer.parseInt(m.group(1));
		int minutes = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		// Only exactly 24:00 is taken as midnight; 24:30 is still refused below.
		if (hours == 24 && minutes == 0) {
			hours = 0;
		}
		if (hours > 23 || minutes > 59) {
			return -1;
		}
		// For example "9:30" gives 9 * 60 + 30 = 570.
		return hours * 60 + minutes;
	}

	private Date toDate(int minutes) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(day);
		cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
		cal.set(Calendar.MINUTE, minutes % 60);
		return cal.getTime();
	}

	private void textChanged() {
		String text = getText().trim();
		// Empty text clears the time only when null is allowed; otherwise the last time is kept.
		if (text.length() == 0) {
			if (allowNull) {
				changeDate(null);
			}
			return;
		}
		int minutes = parseMinutes(text);
		// Invalid text leaves the time as it was, so getDate keeps the last valid value.
		if (minutes >= 0) {
			changeDate(toDate(minutes));
		}
	}

	private void changeDate(Date newDate) {
		// Listeners hear only real changes; setting the same time, or null twice, fires nothing.
		boolean changed = date == null ? newDate != null : !date.equals(newDate);
		date = newDate;
		if (changed) {
			fireDateTimeChanged();
		}
	}

	private void showTime() {
		String text = date == null ? "" : new SimpleDateFormat("HH:mm").format(date);
		if (!text.equals(getText())) {
			updating = true;
			try {
				setText(text);
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * The time typed or set (whole minutes); while the text is invalid, the last valid time.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		if (date == null) {
			changeDate(null);
		} else {
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			// Only the hour and minute of the given date are kept, moved onto the fixed day.
			changeDate(toDate(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)));
		}
		showTime();
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void addDateTimeListener(DateTimeListener listener) {
		listeners.add(listener);
	}

	public void removeDateTimeListener(DateTimeListener listener) {
		listeners.remove(listener);
	}

	private void fireDateTimeChanged() {
		// Iterates over a copy, so a listener may add or remove listeners while being notified.
		for (DateTimeListener listener : new ArrayList<DateTimeListener>(listeners)) {
			listener.dateTimeChanged(this);
		}
	}
}
