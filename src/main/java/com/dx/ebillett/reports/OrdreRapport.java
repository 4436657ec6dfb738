/*
 * Shows the sales of one order as an HTML report. init opens an OrdreReportSetup dialog and, only
 * if the user confirms, copies the chosen order and the per-show flag. generateUrl uses both to
 * choose between two report pages keyed by the order ID.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;

public class OrdreRapport extends HtmlReport {
	private Ordre ordre;
	private boolean visPerForestilling;
	
	protected String generateUrl() {
		// The checkbox in the setup dialog decides which page is used. With it ticked, sales are
		// listed per show.
		if (visPerForestilling) {
			return "http://www.reports.example/ebillett/ordre_prf.php?ordre_id=" + ordre.getOrdreID();
		}
		else {
			return "http://www.reports.example/ebillett/ordre.php?ordre_id=" + ordre.getOrdreID();
		}
	}

	public boolean init( Show show ) {
		OrdreReportSetup ordreReportSetup = new OrdreReportSetup();
		// On cancel the previous order and flag are left untouched, and false tells the caller not
		// to show the report.
		if (ordreReportSetup.display()) {
			ordre = ordreReportSetup.getOrdre(); 
			visPerForestilling = ordreReportSetup.visPerForestilling();
			return true;
		}
		return false;
	
	}

	public String getName() {
		return "Ordre";
	}

	public boolean needsSelectShow() {
		return false;
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return "Vis salg for en ordre";
	}

}
