/*
 * Base class for reports built locally as PDF documents with the iText library. save records the
 * show, asks the subclass to init, then opens a PdfWriter on the file and has generateDocument
 * fill it. Because the instance registers itself as the writer's page event, onStartPage writes a
 * header table on every page. view saves into a temporary file and opens it with an external
 * reader through the Windows command shell. The helper methods build data tables whose body rows
 * are shaded in alternating blocks of five.
 */
package com.dx.ebillett.reports;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public abstract class PdfReportOld extends PdfPageEventHelper implements Report {
	public static final int FILL_CELL_OFF = 0;
	public static final int FILL_CELL_ON = 5;
	/**
	 * Set when the report object is created and shown in each page header. Subclasses can override
	 * getDate, and a null date drops it from the header.
	 */
	private Date date;
	protected DateFormat dateFormat;
	/**
	 * Set by save before init runs, so getPartnerDescription sees the show being reported on.
	 */
	private Show show;

	public PdfReportOld() {
		date = new Date();
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM); 
	}

	public boolean view( Show selectedShow ) throws Exception {
		// The temporary file is removed only when the JVM exits, so the external reader can keep
		// it open after this method returns.
		File tmpFile = File.createTempFile("ebillett-rapport", ".pdf");
		tmpFile.deleteOnExit();

		// If save returns false, because init declined, no reader is launched and view returns
		// false.
		if (save(tmpFile, selectedShow)) {
			Runtime.getRuntime().exec(new String[] { "cmd", "/C", "start", "acrord32", tmpFile.getAbsolutePath() });
			return true;
		}
		return false;
	}

	protected abstract String getHeaderText();	

	protected Date getDate() {
		return date;
	}

	/**
	 * Skriver overskriften over rapporten på hver side
	 */
	public void onStartPage( PdfWriter pdfWriter, Document document ) {
		// The header is a one-column table of the form "header - partner - date". The date part is
		// omitted when getDate returns null.
		try {
			PdfPTable table = new PdfPTable(1);
			Date d = getDate();
			Paragraph paragraph = new Paragraph(
					getHeaderText() + 
					" - " + 
					getPartnerDescription() + 
					(d == null ? "" : " - " + dateFormat.format(d)));
			PdfPCell cell = new PdfPCell(paragraph);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			document.add(table);
		}
		catch (DocumentException e) {
			MainFrame.showError(e.getMessage(), "Feil under generering av rapport", e);
		}
	}

	protected String getPartnerDescription() {
		Partner partner = InternalModel.getInstance().getPartner(show);
		// Falls back to the connection's partner when the model has no partner for the show,
		// including when no show was given.
		if (partner == null) {
			partner = Connection.getInstance().getPartner();
		}
		return partner.getPartnerDescription();
	}

	public abstract boolean init(Show selectedShow);

	public boolean save( File file, Show selectedShow ) throws Exception {
		show = selectedShow;
		if (init(selectedShow)) {
			Document document = new Document();
			// The writer must be registered as page listener before open, so the first page also
			// gets its header.
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			writer.setPageEvent(this);
			document.open();
			generateDocument(document);
			// Closing the document finishes the PDF and writes it out to the file.
			document.close();

			return true;
		}
		return false;
	}

	/**
	 * Oppretter en PdfPCell for tabeller som skal fylles
	 * med data.
	 * 
	 * @param text String
	 * @param row int
	 * @return PdfPCell
	 */
	protected PdfPCell createColumnCell(String text, int row) {
		return createColumnCell( text, row, Element.ALIGN_LEFT );
	}

	/**
	 * Rows are shaded in blocks of five. Rows 0 to 4 are plain, 5 to 9 grey, 10 to 14 plain. For
	 * row 7, 7/5 = 1 and 1 % 2 = 1, so it is grey.
	 */
	protected PdfPCell createColumnCell(String text, int row, int alignment) {
		PdfPCell cell = new PdfPCell(new Paragraph(text));

		cell.setHorizontalAlignment( alignment );
		// Annenhver blokk på fem rader får grå bakgrunn
		if ((row / 5) % 2 == 1) {
			cell.setBackgroundColor(java.awt.Color.lightGray);
		}
		cell.setBorder(PdfPCell.NO_BORDER);

		return cell;
	}

	protected PdfPTable createTable(String[] headerColumns) {
		// The table's column count equals the number of headers, so every later row must add
		// exactly that many cells.
		PdfPTable table = new PdfPTable(headerColumns.length);

		for (int i = 0; i < headerColumns.length; i++) {
			Chunk chunk = new Chunk(headerColumns[i]);
			// Header cells use white 14-point bold Times text on a black background, centred.
			chunk.setFont(new Font(Font.TIMES_ROMAN, 14, Font.BOLD, Color.white));
			PdfPCell cell = new PdfPCell(new Paragraph(chunk));			
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setBackgroundColor(java.awt.Color.black);
			table.addCell(cell);
		}

		return table;
	}

	public abstract void generateDocument(Document document) throws DocumentException, SQLException, DatabaseException;

	protected abstract String getDescription( Show selectedShow );
	
	/**
	 * Returns the report name, so lists that render objects through toString show it.
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * This no-argument description is the one required by Report. The abstract overload takes a
	 * show and is left to subclasses.
	 */
	public String getDescription() {
		return "Rapport " + getName();
	}
	
	public String getSuffix() {
		return ".pdf";
	}
}
