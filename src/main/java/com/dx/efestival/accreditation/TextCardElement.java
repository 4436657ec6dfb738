/*
 * Card element that draws multi-line text with an optional font, a colour and a horizontal
 * alignment, and stores them in a dom4j element. paint scales the font from 72-dpi points to the
 * inherited resolution and draws each newline-separated line. save writes the text as the element
 * body and the style as attributes, and load reads them back, preferring a "text" attribute over
 * the body. createCopy, equals and hashCode all cover the same four fields.
 */
package com.dx.efestival.accreditation;

import com.dx.common.DXStringTokenizer;
import com.dx.common.Util;
import com.dx.efestival.model.Person;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingConstants;

import org.dom4j.Element;

public class TextCardElement extends CardElement {
	protected String text;
	protected Font font;
	public String getText() {
		return text;
	}
	public Color getColor() {
		return color;
	}
	public Font getFont() {
		return font;
	}
	protected Color color = Color.black;
	protected int alignment = SwingConstants.LEFT;
	
	public int getAlignment() {
		return alignment;
	}
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void paint(Person p, Object extra, Graphics g) {
		
		// With no font of its own, the element uses the current font of the Graphics.
		Font font = this.font;
		if (font == null) {
			font = g.getFont();
		}
		float screenRes = 72; 
		// Scales from 72-dpi points to the target resolution; for example, a 10 pt font at
		// resolution 300 becomes 10 * 300 / 72 ≈ 41.67.
		float fontSize = (float)((float) font.getSize() * getResolution() / screenRes);
		System.out.println(fontSize);
		font = font.deriveFont(fontSize );
		g.setFont(font);
		if (color != null) {
			g.setColor(color);
		}
		// Line height comes from the bounds of the whole text string, and the first baseline sits
		// one such height below the element's top.
		double sh = getHeight(g);
		int y = (int) ((int)translate(this.y) + sh);
		double width = translate(this.width);
		if (text != null) {
			// The loop ends when nextToken returns null.
			DXStringTokenizer tk = new DXStringTokenizer(text, "\n");
			String token = tk.nextToken();
			while(token != null) {
				int x = (int)translate(this.x);
				switch (alignment) {
				case SwingConstants.RIGHT: {
					int w = (g.getFontMetrics().getStringBounds(token, g).getBounds().width);
					x += (int) (width - w);
					break;
				}
				case SwingConstants.CENTER: {
					int w = (g.getFontMetrics().getStringBounds(token, g).getBounds().width);
					x += (int) (width / 2 - w / 2);
					break;
				}
				case SwingConstants.LEFT:
				}
				g.drawString(token, x, y);
				y += sh;
				token = tk.nextToken();
			}
			
		}
	}

	@Override
	public void save(Element root, ZipOutputStream out) throws IOException {
		root.addText(text);
		root.addAttribute("color", Util.getColorHex(color));
		root.addAttribute("alignment", String.valueOf(alignment));
		// Font attributes are written only when a font is set, so a loaded element without them
		// keeps a null font.
		if (font != null) {
			root.addAttribute("face", font.getName());
			root.addAttribute("size", String.valueOf(font.getSize()));
			root.addAttribute("style", String.valueOf(font.getStyle()));
		}
	}

	@Override
	public void load(Element root, List<byte[]> images, int version) throws IOException {
		color = Util.parseColor( root.attributeValue("color"));
		text = root.attributeValue("text");
		if (text == null) {
			text =root.getText();
		}
		if (root.attributeValue("alignment") != null) {
			alignment = Integer.valueOf(root.attributeValue("alignment"));
		}
		// When size is present, style must also be present, because Integer.valueOf fails with
		// NumberFormatException on a missing style.
		String strSize = root.attributeValue("size");
		if (strSize != null) {
			int size= Integer.valueOf(strSize);
			int style = Integer.valueOf(root.attributeValue("style"));
			String face = root.attributeValue("face");
			font = new Font(face, style, size);
		}
	}
	/**
	 * A null text is measured as an empty string.
	 */
	private double getHeight(Graphics g) {
		return g.getFontMetrics().getStringBounds(text == null ? "" : text, g).getHeight();
	}

	@Override
	protected CardElement createCopy() {
		TextCardElement elem = new TextCardElement();
		elem.text = text;
		elem.font = font;
		elem.color = color;
		elem.alignment = alignment;
		return elem;
	}
	
	public void setFont(Font font) {
		this.font = font;
	}

	public void setColor(Color color) {
		this.color = color;
	}
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TextCardElement that = (TextCardElement) o;

		if (alignment != that.alignment) return false;
		if (color != null ? !color.equals(that.color) : that.color != null) return false;
		if (font != null ? !font.equals(that.font) : that.font != null) return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (text != null ? text.hashCode() : 0);
		result = 31 * result + (font != null ? font.hashCode() : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		result = 31 * result + alignment;
		return result;
	}
}
