/*
 * A PdfViewer panel that fetches and displays a PdfReport. The report's search components are
 * placed on the toolbar after a separator, followed by a "Vis rapport" button. Each click rebuilds
 * the report URL through getUrl and loads it under the report's name. The viewer is set up with
 * the current partner's description and e-mail address.
 */
package com.dx.ebillett.reports;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.PdfViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;

public class PdfReportViewer extends PdfViewer {
	private PdfReport report;
	
	public PdfReportViewer(PdfReport report) {
		super(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
		this.report = report;
		List<JComponent> searchComponents = report.getSearchComponents();
		// A null or empty component list adds neither a separator nor any components, only the
		// button.
		if (searchComponents != null && searchComponents.size() > 0) {
			toolbar.addSeparator();
			for (int i = 0; i < searchComponents.size(); i++) {
				JComponent jComponent = searchComponents.get(i);
				toolbar.add(jComponent);
			}
		}
		toolbar.add(new DoItAction());
		
		add(toolbar, BorderLayout.NORTH);
	}
	
	private class DoItAction extends GenericAction {
		public DoItAction() {
			super("Vis rapport", "Vis rapport", ImageLoader.loadImageIcon("icons", "application_go.png"));
		}
		
		public void actionPerformed( ActionEvent e ) {
			// getUrl is called on every click, so the loaded URL reflects the report's parameters
			// at that moment.
			load(report.getName(), report.getUrl());
		}
	}
}
