/*
 * Opens an internal frame holding a PDF viewer set up with the partner's description and e-mail.
 * It then loads the finish-line barcode PDF for the current show from a web service, passing the
 * show ID as a query parameter.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

public class PrintFinishBarcodesAction extends GenericAction {

	private final PrinterJob printerJob = PrinterJob.getPrinterJob();

	public PrintFinishBarcodesAction() {
		super("Målstrekkoder", "Skriv ut strekkoder for målgang");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
		new DXInternalFrame("Strekkoder for målgang", pdfViewer).display(700, 500);
		// The URL is built from the current show's ID, so the barcodes follow whichever show
		// TopTourShowManager holds when the action runs.
		pdfViewer.load("Strekkoder for målgang", String.format("https://pay.ticketing.example/toppturbarcodes.php?frs_id=%d", TopTourShowManager.getInstance().getShow().getShowID()));
	}
}
