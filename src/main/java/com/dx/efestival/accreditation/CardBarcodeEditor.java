package com.dx.efestival.accreditation;

/**
 * Creates barcode elements straight away; the code comes from the accreditation, so there is
 * nothing to edit.
 */
public class CardBarcodeEditor implements CardElementEditor {
	public String getElementName() {
		return "Strekkode";
	}

	public String getElementDescription() {
		return "Akkrediteringsnummer som strekkode";
	}

	public CardElement create(double x, double y, double width, double height) {
		CardBarcodeElement element = new CardBarcodeElement();
		// init takes width and height before x and y, the reverse of create's parameters; swapping
		// them misplaces the barcode.
		element.init(width, height, x, y);
		return element;
	}

	public void edit(CardElement element) {
	}

	public Class<? extends CardElement> getElementType() {
		return CardBarcodeElement.class;
	}
}
