package com.dx.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener that sends every kind of document change to documentChanged.
 */
public abstract class DocumentChangeAdapter implements DocumentListener {

	public abstract void documentChanged(DocumentEvent e);

	public void insertUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	/**
	 * changedUpdate reports attribute changes and is forwarded too, so styled documents are
	 * covered.
	 */
	public void changedUpdate(DocumentEvent e) {
		documentChanged(e);
	}
}
