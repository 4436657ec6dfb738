/*
 * Reads a form's position, size and cell children from an XML element; any missing numeric
 * attribute stays 0. process draws every cell, in document order, into a new PdfTemplate of width
 * by height. It then places that template on the writer's direct content.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

public class Form extends ConditionalElement implements ReportObject {
	private float x;
	private float y;
	private ArrayList<Cell> cells = new ArrayList<Cell>();
	private float width;
	private float height;

	public Form(Element element) {
		String strX = element.attributeValue("x");
		if (strX != null)
			x = Float.valueOf(strX);
		String strY = element.attributeValue("y");
		if (strY != null)
			y = Float.valueOf(strY);
		String strWidth = element.attributeValue("width");
		if (strWidth != null)
			width = Float.valueOf(strWidth);
		String strHeight = element.attributeValue("height");
		if (strHeight != null)
			height = Float.valueOf(strHeight);
		Iterator iterator = element.elementIterator("cell");
		while (iterator.hasNext()) {
			Element cellElement = (Element) iterator.next();
			Cell cell = new Cell(cellElement);
			cells.add(cell);
		}
	}

	public void process(Document document, PdfWriter writer, Map values) throws DocumentException, IOException {
		// The direct content draws at absolute page coordinates, independent of the document's
		// flowing layout.
		PdfContentByte cb = writer.getDirectContent();
		PdfTemplate template = cb.createTemplate(width,height);
		for (int i=0;i<cells.size();i++) {
			Cell cell = cells.get(i);
			cell.process(template, values);
		}
		// The template is placed at the negated x and y, so x = 50 and y = 20 put its origin at
		// (-50, -20) on the page.
		cb.addTemplate(template, -x, -y);
	}
}
