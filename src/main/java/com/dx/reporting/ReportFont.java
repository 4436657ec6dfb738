/*
 * Describes a font as face, size, style and color, given directly or read from an XML element's
 * attributes, where each missing attribute falls back to a default font.
 */
package com.dx.reporting;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

import java.awt.Color;

import org.dom4j.Element;

public class ReportFont {
	private String text;
	private String face;
	private float size;
	private int style;
	private Color color;
	
	static {
		// Runs once when the class loads, registering the bundled TrueType file under the alias
		// Arial so FontFactory can resolve that name.
		FontFactory.register("fonts/ARIAL.TTF", "Arial");
	}

	public ReportFont(String face, float size, int style, Color color) {
		this.face = face;
		this.size = size;
		this.style = style;
		this.color = color;
	}
	
	
	/**
	 * defaultFont must be non-null whenever any attribute is missing, since its fields are read
	 * then; e.g. size="12" without face takes the default face and size 12.0.
	 */
	public ReportFont(ReportFont defaultFont, Element el) {
		this.face = el.attributeValue("face");
		if (face == null) {
			this.face = defaultFont.face;
		}
		
		String size = el.attributeValue("size");
		if (size != null) {
			// A non-numeric size such as "large" makes Float.valueOf throw NumberFormatException,
			// aborting construction.
			this.size = Float.valueOf(size);
		} else {
			this.size = defaultFont.size;
		}
		
		String color = el.attributeValue("color");
		if (color != null) {
			this.color = ReportUtil.parseColor(color);
		} else {
			this.color = defaultFont.color;
		}
	
		String style = el.attributeValue("style");
		if (style != null) {
			if (style.equals("italic")) {
				this.style = Font.ITALIC;
			} else if (style.equals("bold")) {
				this.style = Font.BOLD;
			} else {
				// Any other style value, for example "underline", becomes NORMAL rather than
				// inheriting the default style.
				this.style = Font.NORMAL;
			}
		} else {
			this.style = defaultFont.style;
		}
	}
	
	
	
	public String getText() {
		return text;
	}
	
	
	public String getFace() {
		return face;
	}


	public float getSize() {
		return size;
	}


	public Color getColor() {
		return color;
	}
	
	
	public int getStyle() {
		return style;
	}
}
