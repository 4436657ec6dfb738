/*
 * Adds an empty Phrase to the document on each process call; it keeps no state and inherits no
 * condition handling.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Map;

public class LineBreak implements ReportObject {
	
	@Override
	public void process(Document doc, PdfWriter writer, Map values) throws Exception {
		doc.add(new Phrase());
	}
	
}
