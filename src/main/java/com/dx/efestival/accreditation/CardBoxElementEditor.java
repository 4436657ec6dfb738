package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Creates and edits boxes; the user picks the fill colour.
 */
public class CardBoxElementEditor implements CardElementEditor {
	public String getElementName() {
		return "Boks";
	}

	public String getElementDescription() {
		return "Sett inn fargelagt boks";
	}

	public CardElement create(double x, double y, double width, double height) {
		Color color = JColorChooser.showDialog(GuiUtil.getMainFrame(), "Velg farge", Color.lightGray);
		// A cancelled chooser returns null, and then no box is created.
		if (color == null) {
			return null;
		}
		CardBoxElement element = new CardBoxElement();
		element.init(width, height, x, y);
		element.setFillColor(color);
		return element;
	}

	public void edit(CardElement element) {
		CardBoxElement box = (CardBoxElement) element;
		// Only the fill colour is edited here; cancelling keeps the current fill, and the element
		// must be a CardBoxElement.
		Color color = JColorChooser.showDialog(GuiUtil.getMainFrame(), "Velg farge", box.getFillColor());
		if (color != null) {
			box.setFillColor(color);
		}
	}

	public Class<? extends CardElement> getElementType() {
		return CardBoxElement.class;
	}
}
