/*
 * Tracks one value against a baseline and reports whether they differ, treating null safely.
 * setValue notifies listeners through fireChange, and clearChanges makes the current value the new
 * baseline.
 */
package com.dx.gui;

public class ObjectChange<T> extends AbstractChange {
	private T origValue;

	private T value;

	public ObjectChange(T value) {
		this.value = value;
		this.origValue = value;
	}

	public ObjectChange(T value, ChangeListener listener) {
		this.value = value;
		this.origValue = value;

		addChangeListener(listener);
	}

	public void setValue(T value) {
		this.value = value;
		fireChange();
	}

	public boolean isChanged() {
		// True when exactly one side is null, or when both are non-null and not equal by equals.
		return origValue == null && value != null
				|| origValue != null && value == null
				|| origValue != null && value != null
				&& !origValue.equals(value);
	}

	public void clearChanges() {
		origValue = value;
	}

	public T getValue() {
		return value;
	}
}
