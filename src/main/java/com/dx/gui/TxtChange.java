package com.dx.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/**
 * Tracks whether the text of a text component differs from its text at construction or at the
 * last clearChanges.
 */
public class TxtChange extends AbstractChange {

	private JTextComponent component;
	private String origValue;
	private DocumentChangeAdapter documentListener = new DocumentChangeAdapter() {
		public void documentChanged(DocumentEvent e) {
			// Fires on every edit, even one that restores the original text; isChanged decides by
			// comparing the text.
			fireChange();
		}
	};

	public TxtChange(JTextComponent component) {
		this(component, null);
	}

	public TxtChange(JTextComponent component, ChangeListener listener) {
		this.component = component;
		origValue = component.getText();
		if (listener != null) {
			addChangeListener(listener);
		}
		component.getDocument().addDocumentListener(documentListener);
	}

	public boolean isChanged() {
		String text = component.getText();
		// Compares whole texts, so typing and then deleting back counts as unchanged.
		return origValue == null ? text != null : !origValue.equals(text);
	}

	public void clearChanges() {
		origValue = component.getText();
		fireChange();
	}

	public Object getOrigValue() {
		return origValue;
	}

	public void cleanup() {
		// Detaches from the document so further edits no longer reach this tracker.
		component.getDocument().removeDocumentListener(documentListener);
		super.cleanup();
	}
}
