package com.dx.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Text field that refuses any edit whose resulting text willAccept turns down.
 */
public class VerifyInputTextField extends JTextField {

	private boolean verifying = true;

	public VerifyInputTextField() {
		super();
	}

	public VerifyInputTextField(int columns) {
		super(columns);
	}

	/**
	 * Called with the whole text as it would be after the edit; false refuses the edit.
	 */
	protected boolean willAccept(String newText) {
		return true;
	}

	/**
	 * Sets the text without asking willAccept.
	 */
	protected void setTextUnverified(String text) {
		// Turns checking off for this one call; finally turns it back on even if setText throws.
		verifying = false;
		try {
			setText(text);
		} finally {
			verifying = true;
		}
	}

	public void setDocument(Document doc) {
		// Only an AbstractDocument gets the filter; edits in any other document type are never
		// checked.
		if (doc instanceof AbstractDocument) {
			((AbstractDocument) doc).setDocumentFilter(new VerifyFilter());
		}
		super.setDocument(doc);
	}

	private class VerifyFilter extends DocumentFilter {

		private boolean accept(FilterBypass fb, int offset, int length, String text) throws BadLocationException {
			// Edits made through setTextUnverified pass without asking willAccept.
			if (!verifying) {
				return true;
			}
			Document doc = fb.getDocument();
			String current = doc.getText(0, doc.getLength());
			// For example text "12", offset 1, length 0, insert "5" gives "152"; a removal passes
			// null text and drops the range.
			String newText = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
			return willAccept(newText);
		}

		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			if (accept(fb, offset, 0, text)) {
				super.insertString(fb, offset, text, attr);
			}
		}

		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			if (accept(fb, offset, length, null)) {
				super.remove(fb, offset, length);
			}
		}

		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			if (accept(fb, offset, length, text)) {
				super.replace(fb, offset, length, text, attrs);
			}
		}
	}
}
