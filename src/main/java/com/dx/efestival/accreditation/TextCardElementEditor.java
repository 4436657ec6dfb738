/*
 * Creates and edits text card elements through one reusable text dialog, copying text, font,
 * colour and alignment between the dialog and the element.
 */
package com.dx.efestival.accreditation;

import com.dx.gui.TextGraphicsDialog;

public class TextCardElementEditor implements CardElementEditor {

	
	private TextGraphicsDialog textGraphicsDialog = new TextGraphicsDialog();

	public String getElementName() {
		return "Tekst";
	}

	public String getElementDescription() {
		return "Sett inn tekst";
	}

	/**
	 * Clears the dialog first and returns null when the dialog is not confirmed; note that init
	 * takes width and height before x and y.
	 */
	public CardElement create(double x, double y, double width, double height) {
		textGraphicsDialog.reset();
		if (textGraphicsDialog.display()) {
			TextCardElement entry = new TextCardElement();
			entry.init(width, height, x, y);
			entry.setText(textGraphicsDialog.getText());
			entry.setFont(textGraphicsDialog.getFont());
			entry.setColor(textGraphicsDialog.getColor());
			entry.setAlignment(textGraphicsDialog.getAlignment());
			return entry;
		}
		return null;
	}

	/**
	 * The element must be a TextCardElement or the cast fails; its values change only when the
	 * dialog returns true.
	 */
	public void edit(CardElement element) {
		TextCardElement ce = (TextCardElement) element;
		textGraphicsDialog.setText(ce.getText());
		textGraphicsDialog.setColor(ce.getColor());
		textGraphicsDialog.setFont(ce.getFont());
		textGraphicsDialog.setAlignment(ce.getAlignment());
		if (textGraphicsDialog.display()) {
			ce.setText(textGraphicsDialog.getText());
			ce.setFont(textGraphicsDialog.getFont());
			ce.setColor(textGraphicsDialog.getColor());
			ce.setAlignment(textGraphicsDialog.getAlignment());
		}
	}

	public Class<? extends CardElement> getElementType() {
		return TextCardElement.class;
	}

}
