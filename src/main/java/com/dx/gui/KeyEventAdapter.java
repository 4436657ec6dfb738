package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * KeyEventHandler that consumes nothing; subclasses override what they need.
 */
public class KeyEventAdapter implements KeyEventHandler {

	/**
	 * Returning false leaves every event to the next handler.
	 */
	public boolean keyPressed(KeyEvent e) {
		return false;
	}

	public boolean keyReleased(KeyEvent e) {
		return false;
	}

	public boolean keyTyped(KeyEvent e) {
		return false;
	}
}
