package com.dx.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * Date entry field (shown as dd.MM.yy) with a button that opens a calendar to pick the date from.
 */
public class DateField extends JPanel implements DateFieldInterface {

	/**
	 * Day and month may have one or two digits, the year two or four. A trailing separator with no
	 * year ("1.2.") also matches. A three-digit year matches neither pattern.
	 */
	private static final Pattern SEPARATED = Pattern.compile("(\\d{1,2})[./,-](\\d{1,2})(?:[./,-](\\d{2}|\\d{4})?)?");
	/**
	 * Separator-free form: exactly ddMM, then an optional yy or yyyy, so "0102" means day 1 of
	 * month 2 in the current year.
	 */
	private static final Pattern DIGITS = Pattern.compile("(\\d{2})(\\d{2})(\\d{2}|\\d{4})?");

	private JTextField textField = new JTextField(8);
	private JButton button = new JButton("...");
	private Date date;
	private boolean allowNull;
	private boolean updating;
	private List<DateTimeListener> listeners = new ArrayList<DateTimeListener>();

	public DateField() {
		super(new BorderLayout());
		setOpaque(false);
		add(textField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		button.setToolTipText("Velg dato");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectDateDialog dialog = new SelectDateDialog();
				// With no date set, the dialog opens at today.
				if (dialog.display(DateField.this, date != null ? date : new Date())) {
					setDate(dialog.getDate());
				}
			}
		});
		textField.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				// Guards against showDate's own setText, whose remove-then-insert would otherwise
				// feed intermediate text (even empty) back into textChanged.
				if (!updating) {
					textChanged();
				}
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// On focus loss, unparsable text is replaced by the last valid date in dd.MM.yy
				// form.
				showDate();
			}
		});
		// Starts at today's midnight, so the date is non-null until cleared.
		setDate(startOfDay(new Date()));
	}

	/**
	 * Reads typed text as a date: d.M.yyyy, d.M.yy, d.M (this year), ddMMyy or ddMMyyyy; dots,
	 * slashes, commas and dashes all separate. Returns null for empty or invalid text.
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		Matcher m = SEPARATED.matcher(text);
		if (!m.matches()) {
			m = DIGITS.matcher(text);
			if (!m.matches()) {
				return null;
			}
		}
		// Both patterns put day in group 1 and month in group 2.
		int day = Integer.parseInt(m.group(1));
		int month = Integer.parseInt(m.group(2));
		Calendar now = new GregorianCalendar();
		int year = now.get(Calendar.YEAR);
		String y = m.group(3);
		if (y != null) {
			year = Integer.parseInt(y);
			if (y.length() == 2) {
				// Two digit years fall within the 80 years before and 20 years after today.
				int century = now.get(Calendar.YEAR) / 100 * 100;
				// Example: if the current year ends in 25, "46" is more than 20 years ahead and
				// drops to the previous century, while "30" stays in this one.
				year += century;
				if (year > now.get(Calendar.YEAR) + 20) {
					year -= 100;
				} else if (year <= now.get(Calendar.YEAR) - 80) {
					year += 100;
				}
			}
		}
		Calendar cal = new GregorianCalendar();
		// Clears all fields so the result is exactly midnight.
		cal.clear();
		// Strict mode makes 31.2 fail in getTime instead of rolling into March; that failure
		// returns null below.
		cal.setLenient(false);
		cal.set(year, month - 1, day);
		try {
			return cal.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String format(Date date) {
		// A new SimpleDateFormat each call because instances are not thread-safe.
		return date == null ? "" : new SimpleDateFormat("dd.MM.yy").format(date);
	}

	static Date startOfDay(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private void textChanged() {
		String text = textField.getText().trim();
		// Empty text leaves the date unchanged unless allowNull is set.
		if (text.length() == 0) {
			if (allowNull) {
				changeDate(null);
			}
			return;
		}
		Date parsed = parse(text);
		// Unparsable text keeps the previous date and fires nothing.
		if (parsed != null) {
			changeDate(parsed);
		}
	}

	private void changeDate(Date newDate) {
		// Listeners fire only on a real change; null is compared safely on both sides.
		boolean changed = date == null ? newDate != null : !date.equals(newDate);
		date = newDate;
		if (changed) {
			fireDateTimeChanged();
		}
	}

	/**
	 * Writes the current date into the text field, replacing text that is not a valid date.
	 */
	private void showDate() {
		String text = format(date);
		if (!text.equals(textField.getText())) {
			updating = true;
			try {
				textField.setText(text);
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * The date typed or set, at midnight; while the text is invalid, the last valid date.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// Accepts null regardless of allowNull.
		changeDate(date == null ? null : startOfDay(date));
		showDate();
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setShowButton(boolean show) {
		button.setVisible(show);
	}

	public JTextField getTextField() {
		return textField;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void setEditable(boolean editable) {
		textField.setEditable(editable);
		// Also disables the button, so a read-only field cannot be changed through the calendar.
		button.setEnabled(editable);
	}

	public boolean requestFocusInWindow() {
		return textField.requestFocusInWindow();
	}

	public void requestFocus() {
		textField.requestFocus();
	}

	/**
	 * Keeps layouts from shrinking the field below its preferred size.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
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
