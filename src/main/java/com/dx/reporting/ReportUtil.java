/*
 * Turns attribute strings from the report XML into iText alignment constants and AWT colors,
 * trimming input and falling back to a default for null, blank or unrecognised values.
 */
package com.dx.reporting;

import com.dx.common.Util;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

import java.awt.Color;
import java.lang.reflect.Field;

public class ReportUtil {
	
	/**
	 * Only "center" and "right" are recognised; matching is case-sensitive, so "Center" yields
	 * left.
	 */
	public static int parseHorizontalAlignment(String align) {
		if (align == null || align.trim().length() == 0) {
			return Paragraph.ALIGN_LEFT;
		}
		
		align = align.trim();
		
		if (align.equals("center")) {
			return Paragraph.ALIGN_CENTER;
		} else if (align.equals("right")) {
			return Paragraph.ALIGN_RIGHT;
		}
		
		return Paragraph.ALIGN_LEFT;
	}
	
	
	/**
	 * Anything but exact "bottom" or "middle" after trimming, including "Middle", yields top.
	 */
	public static int parseVerticalAlignment(String align) {
		if (align == null || align.trim().length() == 0) {
			return Element.ALIGN_TOP;
		}
		
		align = align.trim();
		
		if (align.equals("top")) {
			return Element.ALIGN_TOP;
		}
		
		if (align.equals("bottom")) {
			return Element.ALIGN_BOTTOM;
		}
		
		
		if (align.equals("middle")) {
			return Element.ALIGN_MIDDLE;
		}
		
		return Element.ALIGN_TOP;
	}
	
	
	public static Color parseColor(String color) {
		if (color == null || color.trim().length() == 0) {
			return Color.black;
		}
		
		color = color.trim();
		
		// The hash is stripped and the remaining text is handed to Util.parseColor.
		if (color.startsWith("#")) {
			return Util.parseColor(color.substring(1));
		}
		
		try {
			// Other names are looked up as public static fields of java.awt.Color, so "red" and
			// "RED" both work, while an unknown name such as "purple" falls through to black.
			Field f = Color.class.getField(color);
			return (Color)f.get(Color.class);
		
		} catch (Exception e) {
			return Color.black;
		}
	}
}
