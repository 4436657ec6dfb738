/*
 * Builds a one-page A4 PDF named akk-bakgrunn.pdf that tiles one JPEG six times in a two-column
 * table with 5 mm margins. main creates an instance and calls createDocument, which registers the
 * instance as the writer's page event helper before opening the document.
 */
package com.dx.efestival.accreditation;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class CreateBackground extends PdfPageEventHelper {
	
	public static void main(String[] args) throws Exception {
		new CreateBackground().createDocument();
	}
	
	public void createDocument() throws Exception {
		com.lowagie.text.Rectangle pageSize = PageSize.A4;
		Document document = new Document(pageSize);
		// 5 mm becomes 5 / 25.4 * 72 ≈ 14.17 points for each of the four margins.
		float border = mmToDpi(5);
		document.setMargins(border, border, border, border);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream("akk-bakgrunn.pdf"));
		writer.setPageEvent(this);
		document.open();
		Image img = Image.getInstance("akkreditering.jpg");
		// 111 mm x 95 mm
		img.scaleAbsolute(314.6457f, 269.29135f);
        // Rotates the scaled image a quarter turn before it is put into the cells.
        img.setRotationDegrees(90);
		// Two columns of equal relative width, so the six cells below form three full rows.
		PdfPTable table = new PdfPTable(new float[]{50f, 50f});
		table.addCell(createCell(img));
		table.addCell(createCell(img));
		table.addCell(createCell(img));
		table.addCell(createCell(img));
		table.addCell(createCell(img));
		table.addCell(createCell(img));

		document.add(table);
		document.close();
		writer.flush();
	}
	
	public PdfPCell createCell(Image img) {
		return new PdfPCell(img);
	}
	
	/**
	 * Converts millimetres to PDF points at 72 points per inch; for example, 25.4 mm gives 72.
	 */
	public float mmToDpi(float value) {
		// 72 dpi
		// 1 inch
		// 25.4 mm
		return (value / 25.4f) * 72;
	}

}
