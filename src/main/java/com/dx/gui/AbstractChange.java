package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of a Change and fires them.
 */
public abstract class AbstractChange implements Change {

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public abstract boolean isChanged();

	public abstract void clearChanges();

	public void addChangeListener(ChangeListener listener) {
		// Null and duplicate listeners are ignored, so each listener is told once per change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void removeChangeListeners() {
		listeners.clear();
	}

	protected void fireChange() {
		// A copy is iterated so a listener may add or remove listeners while being told.
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.change(this);
		}
	}

	/**
	 * After cleanup no listener is told of further changes.
	 */
	public void cleanup() {
		removeChangeListeners();
	}
}
