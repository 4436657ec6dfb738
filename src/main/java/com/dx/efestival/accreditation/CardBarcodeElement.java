package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;

/**
 * A Code 128 barcode of the accreditation number (or the person's id when painted without an
 * accreditation), scaled into the element.
 */
public class CardBarcodeElement extends CardElement {
	private static final String SAMPLE = "123456";

	public CardBarcodeElement() {
	}

	/**
	 * The text the barcode holds for this person and painting.
	 */
	public static String getCode(Person person, Object painting) {
		if (painting instanceof Accreditation) {
			return String.valueOf(((Accreditation) painting).getId());
		}
		if (person != null) {
			return String.valueOf(person.getId());
		}
		return SAMPLE;
	}

	@Override
	public void paint(Person person, Object painting, Graphics g) {
		int px = (int) translate(x);
		int py = (int) translate(y);
		// At least one pixel each, so moduleWidth below never becomes zero and the red outline
		// stays visible.
		int pw = Math.max(1, (int) translate(width));
		int ph = Math.max(1, (int) translate(height));
		BitMatrix matrix;
		try {
			// A 0 by 0 request yields the writer's minimum matrix, whose width is the module count
			// scaled below.
			matrix = new Code128Writer().encode(getCode(person, painting), BarcodeFormat.CODE_128, 0, 0);
		} catch (IllegalArgumentException e) {
			g.setColor(Color.red);
			g.drawRect(px, py, pw, ph);
			return;
		}
		int modules = matrix.getWidth();
		double moduleWidth = (double) pw / modules;
		g.setColor(Color.black);
		for (int i = 0; i < modules; i++) {
			if (matrix.get(i, 0)) {
				// Each edge is rounded from its exact position, so error does not build up: at 2.5
				// pixels per module the edges fall at 0, 3, 5, 8.
				int from = px + (int) Math.round(i * moduleWidth);
				int to = px + (int) Math.round((i + 1) * moduleWidth);
				g.fillRect(from, py, Math.max(1, to - from), ph);
			}
		}
	}

	@Override
	public void save(Element element, ZipOutputStream out) throws IOException {
	}

	@Override
	public void load(Element element, List<byte[]> dataList, int index) throws IOException {
	}

	@Override
	protected CardElement createCopy() {
		return new CardBarcodeElement();
	}
}
