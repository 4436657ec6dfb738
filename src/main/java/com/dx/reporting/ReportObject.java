/*
 * Contract for report pieces: process writes into the open PDF Document, using the writer and the
 * shared values map.
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Map;

public interface ReportObject {
	
	public void process(Document doc, PdfWriter writer, Map values) throws Exception;
	
}
