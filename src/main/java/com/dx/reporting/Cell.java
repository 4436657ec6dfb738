/*
 * Reads a cell's optional x and y attributes, which stay 0 when absent, and its text from an XML
 * element. process draws that text in 12-point Helvetica with the text matrix at the template's
 * origin.
 */
package com.dx.reporting;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfTemplate;

import java.io.IOException;
import java.util.Map;

import org.dom4j.Element;

public class Cell {
	private float x;
	private float y;
	private String text;

	public Cell(Element element) {
		String strX = element.attributeValue("x");
		if (strX != null)
			x = Float.valueOf(strX);
		String strY = element.attributeValue("y");
		if (strY != null)
			y = Float.valueOf(strY);
		text = element.getText();
	}

	public void process(PdfTemplate template, Map values) throws DocumentException, IOException {
		template.beginText();
		// The font is created on each call, with CP1252 encoding and not embedded in the PDF.
		BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		template.setFontAndSize(bf, 12);
		template.setTextMatrix(0,0);
		template.showText(text);
		template.endText();
	}
}
