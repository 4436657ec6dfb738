/*
 * Editor entry for ticket-ID QR elements: create places a new element at the given bounds without
 * a dialog, and edit does nothing because the element has no settings of its own.
 */
package com.dx.efestival.accreditation;

public class TicketQRCodeElementEditor implements CardElementEditor {
	public String getElementName() {
		return "Billettid";
	}

	public String getElementDescription() {
		return "Billettid som QR-kode";
	}

	public CardElement create(double x, double y, double width, double height) {
		TicketIDQrCodeElement entry = new TicketIDQrCodeElement();
		// init takes width and height first, the reverse of create's parameter order.
		entry.init(width, height, x, y);
		return entry;
	}

	public void edit(CardElement element) {
	}

	public Class<? extends CardElement> getElementType() {
		return TicketIDQrCodeElement.class;
	}
}
