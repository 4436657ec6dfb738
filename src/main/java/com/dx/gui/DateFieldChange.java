package com.dx.gui;

import java.util.Date;

/**
 * Tracks whether a date, time or date/time field differs from its value at construction or at the last clearChanges.
 */
public class DateFieldChange extends AbstractChange implements DateTimeListener {

	private DateFieldInterface field;
	private Date origValue;

	public DateFieldChange(DateFieldInterface field) {
		this(field, null);
	}

	public DateFieldChange(DateFieldInterface field, ChangeListener listener) {
		this.field = field;
		// Snapshot that isChanged compares against until clearChanges replaces it.
		origValue = field.getDate();
		if (listener != null) {
			addChangeListener(listener);
		}
		// Registered for the life of this object; cleanup unregisters it.
		field.addDateTimeListener(this);
	}

	public boolean isChanged() {
		Date value = field.getDate();
		return origValue == null ? value != null : !origValue.equals(value);
	}

	public void clearChanges() {
		origValue = field.getDate();
		fireChange();
	}

	public Object getOrigValue() {
		return origValue;
	}

	public void dateTimeChanged(Object source) {
		// Fires on every field change; listeners call isChanged to learn the state.
		fireChange();
	}

	public void cleanup() {
		field.removeDateTimeListener(this);
		super.cleanup();
	}
}
