/*
 * Parses its child elements into report objects at construction and, when processed, renders them
 * in order only if the optional expression, run through Template.parse, yields exactly "true".
 */
package com.dx.reporting;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Map;

import org.dom4j.Element;

public class ReportIfEvaluation implements ReportObject {
	private String expression;
	private ArrayList<ReportObject> content = new ArrayList<ReportObject>();
	
	
	public ReportIfEvaluation(ReportFont defaultFont, Element el) {
		Element xpr = el.element("expression");
		if (xpr != null) {
			this.expression = xpr.getText();
		}
		
		// Every child element, the expression element included, is handed to
		// DXReport.parseSection, which decides what each becomes.
		DXReport.parseSection(content, el.elementIterator(), defaultFont);
	}


	@Override
	public void process(Document doc, PdfWriter writer, Map values) throws Exception {
		boolean iff = true;
		if (expression != null) {
			String tmp = Template.parse(expression, values);
			// The comparison is exact and case-sensitive, so "TRUE" or " true" skip the block;
			// with no expression the block always renders.
			iff = tmp.equals("true");
		}
		if (iff) {
			for (int i = 0; i < content.size(); i++) {
				ReportObject ro = content.get(i);
				ro.process(doc, writer, values);
			}
		}
	}

	
}
