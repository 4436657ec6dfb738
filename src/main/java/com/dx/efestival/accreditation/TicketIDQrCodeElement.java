/*
 * Card element that draws a QR code of a ticket person's ticket ID, sized to the element's
 * translated width and height. With no person it encodes a fixed sample ID, for example in a
 * preview. It saves and loads no data of its own, and copies are new instances with no state from
 * this class.
 */
package com.dx.efestival.accreditation;

import com.dx.ebillett.registration.TicketPerson;
import com.dx.efestival.model.Person;
import com.dx.tools.QRCodeGenerator;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;

public class TicketIDQrCodeElement extends CardElement implements ImageObserver {
	public TicketIDQrCodeElement() {
	}

	public void paint(Person p, Object extra, Graphics g) {
		Image image;
		if (p == null) {
			// no person: draw a sample ticket ID
			image = QRCodeGenerator.generate("090901", (int)translate(width), (int)translate(height));
		} else if (p instanceof TicketPerson) {
			image = QRCodeGenerator.generate(String.valueOf(((TicketPerson)p).getTicketID()), (int)translate(width), (int)translate(height));
		} else {
			// Any person that is not a TicketPerson is rejected.
			throw new IllegalArgumentException("Error in argument, should be a TicketPerson");
		}

		g.drawImage(image, (int)translate(x), (int)translate(y), this);
	}


	public void save(Element root, ZipOutputStream out) throws IOException {
	}

	public void load(Element root, List<byte[]> parts, int version) throws IOException {
	}

	protected CardElement createCopy() {
		return new TicketIDQrCodeElement();
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Returns true until ALLBITS is set, so AWT keeps sending updates until the image has
		// fully loaded.
		return (infoflags & ImageObserver.ALLBITS) != ImageObserver.ALLBITS;
	}
}
