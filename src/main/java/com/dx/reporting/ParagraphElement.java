/*
 * Wraps a ReportParagraph built once from the XML element and default font; each process call
 * renders it against the current values and adds the result to the document.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Map;

import org.dom4j.Element;

public class ParagraphElement extends ConditionalElement implements ReportObject {
	
	private ReportParagraph paragraph;
	
	public ParagraphElement(ReportFont defaultFont, Element el) {
		this.paragraph = new ReportParagraph(defaultFont, el);
	}
	
	public void process(Document doc, PdfWriter writer, Map values) throws Exception {
		doc.add(this.paragraph.process(values));
	}
	
}
