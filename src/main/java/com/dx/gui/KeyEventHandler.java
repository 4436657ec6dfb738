package com.dx.gui;

import java.awt.event.KeyEvent;

/**
 * Handles key events; each method returns true when it has consumed the event.
 */
public interface KeyEventHandler {

	/**
	 * One method per key event type: pressed, released and typed. Each returns its own consumed
	 * flag.
	 */
	boolean keyPressed(KeyEvent e);

	boolean keyReleased(KeyEvent e);

	boolean keyTyped(KeyEvent e);
}
