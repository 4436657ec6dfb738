/*
 * Edits card variable elements through one shared TextGraphicsComboDialog. create gets a new
 * element from CardVariableElementFactory and edit takes an existing one; both feed the element's
 * IDs and settings into the dialog. They copy the dialog values back only when display returns
 * true.
 */
package com.dx.efestival.accreditation;

import com.dx.gui.TextGraphicsComboDialog;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Viser en liste av mulige variable som kan settes inn på kortet.
 * 
 */
public class CardVariableElementEditor implements CardElementEditor {
	private TextGraphicsComboDialog dialog = new TextGraphicsComboDialog();
	/**
	 * The element being created or edited; the list renderer reads it, so create and edit set it
	 * before the dialog shows.
	 */
	private CardVariableElement element;

	public CardVariableElementEditor() {
		dialog.setRenderer(new Renderer());
	}

	public String getElementName() {
		return "Variabel";
	}

	public String getElementDescription() {
		return "Sett inn variabel";
	}

	public CardElement create(double x, double y, double width, double height) {
		element = CardVariableElementFactory.create();
		element.init(width, height, x, y);
		dialog.setElementIDs(element.getIDs());
		dialog.reset();
		if (dialog.display()) {
			element.setText(dialog.getText());
			element.setFont(dialog.getFont());
			element.setColor(dialog.getColor());
			element.setAlignment(dialog.getAlignment());
			// The chosen text also becomes the element name, which edit reads back to fill the
			// dialog.
			element.setName(dialog.getText());
			return element;
		}
		return null;
	}

	public void edit(final CardElement editElement) {
		element = (CardVariableElement)editElement;
		dialog.setElementIDs(element.getIDs());
		dialog.setText(element.getName());
		dialog.setColor(element.getColor());
		dialog.setFont(element.getFont());
		dialog.setAlignment(element.getAlignment());
		if (dialog.display()) {
			element.setText(dialog.getText());
			element.setFont(dialog.getFont());
			element.setColor(dialog.getColor());
			element.setAlignment(dialog.getAlignment());
			element.setName(dialog.getText());
		}
	}

	public Class<? extends CardElement> getElementType() {
		return CardVariableElementFactory.getTypeClass();
	}

	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Shows each list entry as the current element's name for the entry's string, instead
			// of the raw value.
			if (value != null)
				value = element.getName(value.toString());
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
