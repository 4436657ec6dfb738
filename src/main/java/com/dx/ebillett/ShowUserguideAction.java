/*
 * Opens the bundled user guide PDF in a PdfViewer built from the connected partner's description
 * and email address. If the main frame has a desktop pane, the viewer is shown as an internal
 * frame of 900×600; otherwise it gets its own centered 1024×768 window. The viewer is placed in
 * its window before the document is loaded.
 */
package com.dx.ebillett;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.PdfViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JFrame;

public class ShowUserguideAction extends GenericAction {

	public ShowUserguideAction() {
		super("Brukerveiledning", "Vis brukerveiledning");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
		try {
			if (MainFrame.getDesktopPane() == null) {
				viewAsFrame(pdfViewer);
			}
			else {
				viewAsInternalFrame(pdfViewer);
			}
			// Turns brukerveiledning.pdf in the working directory into a file URL string for the
			// viewer; a MalformedURLException goes to ExceptionHandler.
			pdfViewer.load("Brukerveiledning", new File(Util.getWorkingDirectory(), "brukerveiledning.pdf").toURL().toString());
		}
		catch (MalformedURLException e1) {
			ExceptionHandler.handle(e1);
		}
	}
	
	private void viewAsInternalFrame(PdfViewer viewer) {
		new DXInternalFrame(getName(), viewer).display(900, 600, true);
	}

	private void viewAsFrame(PdfViewer viewer) {
		// The title is the application name followed by " - Brukerveiledning".
		JFrame frame = new JFrame(String.format("%s - %s", Connection.getInstance().getApplicationValues().getApplicationName(), "Brukerveiledning"));
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(viewer, BorderLayout.CENTER);
		frame.setSize(1024, 768);
		frame.setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());
		GuiUtil.center(frame);
		frame.setVisible(true);
	}
	
}
