package com.dx.efestival.accreditation;

import com.dx.common.Util;
import com.dx.efestival.model.Person;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import org.dom4j.Element;

/**
 * A filled rectangle, optionally with a border, e.g. a coloured band on the card.
 */
public class CardBoxElement extends CardElement {
	/**
	 * A null fill paints no background, leaving only the border if one is set.
	 */
	private Color fillColor = Color.lightGray;
	private Color borderColor;
	/**
	 * Border width in points (1/72 inch).
	 */
	private float borderWidth = 1;

	public CardBoxElement() {
	}

	@Override
	public void paint(Person person, Object painting, Graphics g) {
		int px = (int) translate(x);
		int py = (int) translate(y);
		int pw = (int) translate(width);
		int ph = (int) translate(height);
		if (fillColor != null) {
			g.setColor(fillColor);
			g.fillRect(px, py, pw, ph);
		}
		// The border is drawn after the fill so it lies on top; a width of zero or less draws
		// none.
		if (borderColor != null && borderWidth > 0) {
			Graphics2D gfx = (Graphics2D) g;
			java.awt.Stroke stroke = gfx.getStroke();
			// Points to pixels: 2 points at a resolution of 300 gives 2 × 300 / 72 ≈ 8.33 pixels.
			gfx.setStroke(new BasicStroke((float) (borderWidth * getResolution() / 72.0)));
			g.setColor(borderColor);
			g.drawRect(px, py, pw, ph);
			// The previous stroke is restored so elements painted later on the same Graphics keep
			// their own.
			gfx.setStroke(stroke);
		}
	}

	@Override
	public void save(Element element, ZipOutputStream out) throws IOException {
		if (fillColor != null) {
			element.addAttribute("fill", Util.getColorHex(fillColor));
		}
		if (borderColor != null) {
			element.addAttribute("border", Util.getColorHex(borderColor));
		}
		element.addAttribute("borderWidth", String.valueOf(borderWidth));
	}

	@Override
	public void load(Element element, List<byte[]> dataList, int index) throws IOException {
		String fill = element.attributeValue("fill");
		// A missing fill loads as null, not as the lightGray default.
		fillColor = fill != null ? Util.parseColor(fill) : null;
		String border = element.attributeValue("border");
		borderColor = border != null ? Util.parseColor(border) : null;
		String strWidth = element.attributeValue("borderWidth");
		// A missing borderWidth keeps the current value; non-numeric text throws
		// NumberFormatException.
		if (strWidth != null) {
			borderWidth = Float.valueOf(strWidth);
		}
	}

	@Override
	protected CardElement createCopy() {
		CardBoxElement box = new CardBoxElement();
		box.fillColor = fillColor;
		box.borderColor = borderColor;
		box.borderWidth = borderWidth;
		return box;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		CardBoxElement that = (CardBoxElement) o;
		return Util.equals(fillColor, that.fillColor) && Util.equals(borderColor, that.borderColor)
				&& Float.compare(borderWidth, that.borderWidth) == 0;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (fillColor != null ? fillColor.hashCode() : 0);
		result = 31 * result + (borderColor != null ? borderColor.hashCode() : 0);
		// floatToIntBits agrees with Float.compare in equals, so NaN and negative zero hash
		// consistently with equality.
		return 31 * result + Float.floatToIntBits(borderWidth);
	}
}
