/*
 * Shows a sales overview, with reservation counts, for one order as an HTML report. init takes the
 * order from a confirmed OrdreReportSetup dialog. generateUrl combines that order's ID with the
 * partner ID of the current connection.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

public class OrdreSalgsOversikt extends HtmlReport {
	private Ordre ordre;

	protected String generateUrl() {
		return String.format("http://www.reports.example/ebillett/ordre_status.php?ordre_id=%d&pid=%d", ordre.getOrdreID(), Connection.getInstance().getPartner().getPartnerID());
	}

	public boolean init( Show show ) {
		OrdreReportSetup ordreReportSetup = new OrdreReportSetup();
		// Only a confirmed dialog stores the order. After a cancel, init returns false and
		// generateUrl must not be reached with a null order.
		if (ordreReportSetup.display()) {
			ordre = ordreReportSetup.getOrdre(); 
			return true;
		}
		return false;
	}

	public String getName() {
		return "Ordre - Salgsoversikt";
	}

	public boolean needsSelectShow() {
		return false;
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return "Viser en salgsoversikt for en ordre med antall reservasjoner";
	}

}
