package com.dx.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JPanel;

/**
 * A DateField and a TimeField side by side, giving one date with time.
 */
public class DateTimeField2 extends JPanel implements DateFieldInterface, DateTimeListener {

	private DateField dateField;
	private TimeField timeField;
	private boolean updating;
	private List<DateTimeListener> listeners = new ArrayList<DateTimeListener>();

	public DateTimeField2() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		dateField = new DateField();
		// The time field is given the date field's initial value, today at midnight.
		timeField = new TimeField(dateField.getDate());
		add(dateField);
		add(timeField);
		dateField.addDateTimeListener(this);
		timeField.addDateTimeListener(this);
	}

	/**
	 * The day of the date field at the time of the time field (midnight when the time is empty);
	 * null when the date is empty.
	 */
	public Date getDate() {
		Date day = dateField.getDate();
		if (day == null) {
			return null;
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(day);
		Date time = timeField.getDate();
		if (time != null) {
			Calendar t = new GregorianCalendar();
			t.setTime(time);
			// Only hour and minute are copied; seconds and milliseconds stay zero because
			// DateField always stores midnight.
			cal.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		}
		return cal.getTime();
	}

	public void setDate(Date date) {
		Date old = getDate();
		// Suppresses the two child events, so setDate fires at most one event, and only when the
		// combined value differs.
		updating = true;
		try {
			dateField.setDate(date);
			// Both children get the full date; DateField drops the time part itself.
			timeField.setDate(date);
		} finally {
			updating = false;
		}
		Date now = getDate();
		if (old == null ? now != null : !old.equals(now)) {
			fireDateTimeChanged();
		}
	}

	public void setAllowNull(boolean allowNull) {
		dateField.setAllowNull(allowNull);
		timeField.setAllowNull(allowNull);
	}

	public void setShowButton(boolean show) {
		dateField.setShowButton(show);
	}

	public DateField getDateField() {
		return dateField;
	}

	public TimeField getTimeField() {
		return timeField;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateField.setEnabled(enabled);
		timeField.setEnabled(enabled);
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		// The JPanel constructor can call setBackground and setForeground before dateField and
		// timeField are assigned.
		if (dateField != null) {
			dateField.getTextField().setBackground(bg);
			timeField.setBackground(bg);
		}
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (dateField != null) {
			dateField.getTextField().setForeground(fg);
			timeField.setForeground(fg);
		}
	}

	public boolean requestFocusInWindow() {
		return dateField.requestFocusInWindow();
	}

	public void dateTimeChanged(Object source) {
		// Child changes made by setDate are not forwarded here, because setDate fires its own
		// single event.
		if (!updating) {
			fireDateTimeChanged();
		}
	}

	public void addDateTimeListener(DateTimeListener listener) {
		listeners.add(listener);
	}

	public void removeDateTimeListener(DateTimeListener listener) {
		listeners.remove(listener);
	}

	private void fireDateTimeChanged() {
		// Iterates a copy so a listener may remove itself during the callback.
		for (DateTimeListener listener : new ArrayList<DateTimeListener>(listeners)) {
			listener.dateTimeChanged(this);
		}
	}
}
