package com.dx.gui;

import java.awt.Component;

/**
 * Something SpeedSearch can search in as the user types.
 */
public interface Searchable {

	Component getComponent();

	/**
	 * Called by SpeedSearch with the current text as the user types.
	 */
	void search(String text);
}
