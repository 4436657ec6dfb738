package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * A component that gets key events before the focused component below it; true = consumed.
 */
public interface KeyEventMaster {

	/**
	 * Returning false lets the event go on to the focused component.
	 */
	boolean processEvent(KeyEvent e);
}
