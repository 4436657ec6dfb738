/*
 * Keeps the XML element's text and, when processed, passes it to Template.parse with the report
 * values, ignoring the returned string and adding nothing to the document.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Map;

import org.dom4j.Element;

public class Initializer extends ConditionalElement implements ReportObject {

	private String text;
	
	
	public Initializer(Element el) {
		this.text = el.getText();
	}


	@Override
	public void process(Document doc, PdfWriter writer, Map values) throws Exception {
		Template.parse(text, values);
	}
	
}
