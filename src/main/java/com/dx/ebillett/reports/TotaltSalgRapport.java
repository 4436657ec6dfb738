/*
 * Shows total sales for one show as an HTML report. needsSelectShow is true because init simply
 * stores the show passed in and always succeeds. generateUrl then uses that show's ID.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

public class TotaltSalgRapport extends HtmlReport {
	private Show show;

	protected String generateUrl() {
		return "http://www.reports.example/ebillett/show_sale.php?frs_id=" + show.getShowID();
	}

	public boolean init( Show show ) {
		// The show is stored without a check. generateUrl dereferences it, so a show must be
		// passed in, as needsSelectShow signals.
		this.show = show;
		return true;
	}

	public String getName() {
		return "Totalt salg";
	}

	public boolean needsSelectShow() {
		return true;
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return "Viser en total oversikt over salg for forestilling";
	}

}
