package com.dx.gui;

/**
 * Told whenever a Change may have changed state.
 */
public interface ChangeListener {

	/**
	 * Receives the Change that fired, so one listener can watch several.
	 */
	void change(Change change);
}
