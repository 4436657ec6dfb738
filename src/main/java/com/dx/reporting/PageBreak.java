/*
 * Starts a new PDF page through Document.newPage when processed, carrying no settings beyond
 * anything inherited from ConditionalElement.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.util.Map;

public class PageBreak extends ConditionalElement implements ReportObject {
	
	public PageBreak() {
	}
	
	
	public void process(Document doc, PdfWriter writer, Map values) throws DocumentException, IOException {
		doc.newPage();
	}
}
