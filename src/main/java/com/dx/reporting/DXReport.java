package com.dx.reporting;

import com.dx.common.ExceptionHandler;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DXReport extends PdfPageEventHelper {
	private ArrayList<ReportObject> content = new ArrayList<ReportObject>();
	private ArrayList<ReportObject> headerContent = new ArrayList<ReportObject>();

	private Document document;
	private Map reportValues;
	private Initializer initializer;
	private boolean landscape;

	static {
		MemoryLoadedImageURLFactory.getInstance();
	}

	public DXReport(URL src)  throws DocumentException {
		SAXReader reader = new SAXReader();
		Element root = reader.read(src).getRootElement();

		Element initializeElement = root.element("initialize");
		if (initializeElement != null) {
			initializer = new Initializer(initializeElement);
		}
		String orientation = root.attributeValue("orientation");
		landscape = orientation != null && orientation.equals("landscape");
		ReportFont defaultFont = new ReportFont("Helvetica", 12, Font.NORMAL, Color.black);
		Element fontElement = root.element("font");
		if (fontElement != null) {
			defaultFont = new ReportFont(defaultFont, fontElement);
		}
		Element headerElement = root.element("header");
		if (headerElement != null) {
			parseSection(headerContent, headerElement.elementIterator(), defaultFont);
		}
		parseSection(content, root.elementIterator(), defaultFont);
	}


	public static void parseSection(ArrayList<ReportObject> content, Iterator iterator, ReportFont defaultFont) {
		while(iterator.hasNext()) {
			Element element = (Element) iterator.next();
			String name = element.getName();
			ReportObject reportObject = null;
			if (name.equals("form")) {
				reportObject = new Form(element);
			} else if (name.equals("pagebreak")) {
				reportObject = new PageBreak();
			} else if (name.equals("p")) {
				reportObject = new ParagraphElement(defaultFont, element);
			} else if (name.equals("table")) {
				reportObject = new Table(defaultFont, element);
			} else if (name.equals("img")) {
				reportObject = new ReportImage(element);
			} else if (name.equals("chart")) {
				reportObject = new Chart(element);
			} else if (name.equals("br")) {
				reportObject = new LineBreak();
			}

			if (reportObject != null) {
				content.add(reportObject);
				if (reportObject instanceof ConditionalElement) {
					((ConditionalElement)reportObject).setExpression(element);
				}
			}
		}
	}

	public void onStartPage(PdfWriter pdfWriter, Document document) {
		if (headerContent.size() > 0) {
			for (int i=0;i<headerContent.size();i++) {
				ReportObject reportObject = headerContent.get(i);
				try {
					reportObject.process(document, pdfWriter, reportValues);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}

	public InputStream generateReport(Map values) throws Exception {

		long start = System.currentTimeMillis();
		reportValues = values;

		document = new Document(landscape ? PageSize.A4.rotate() : PageSize.A4);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		PdfWriter writer = PdfWriter.getInstance(document, outputStream);
		writer.setPageEvent(this);
		if (initializer != null) {
			initializer.process(document, writer, values);
		}
		document.open();		
		for (int i=0;i<content.size();i++) {
			ReportObject reportObject = content.get(i);
			if (!(reportObject instanceof ConditionalElement) || ((ConditionalElement)reportObject).shouldProcess(values)) {
				reportObject.process(document, writer, values);		
			}
		}
		document.close();
		writer.flush();
		long end = System.currentTimeMillis();
		System.out.printf("Created report in %d ms\n", end-start);
		return new ByteArrayInputStream(outputStream.toByteArray());
	}


	public void generateReport(Map values, OutputStream output) throws Exception {
		long start = System.currentTimeMillis();
		reportValues = values;
		Rectangle pageSize= PageSize.A4;
		if (landscape) {
			pageSize = pageSize.rotate();
		}
		document = new Document(pageSize);
		PdfWriter writer = PdfWriter.getInstance(document, output);
		writer.setPageEvent(this);
		if (initializer != null) {
			initializer.process(document, writer, values);
		}

		document.open();
		for (int i=0;i<content.size();i++) {
			ReportObject reportObject = content.get(i);
			if (!(reportObject instanceof ConditionalElement) || ((ConditionalElement)reportObject).shouldProcess(values)) {
				reportObject.process(document, writer, values);
			}
		}
		document.close();
		writer.flush();
		long end = System.currentTimeMillis();
		System.out.printf("Created report in %d ms\n", end-start);
	}

}
