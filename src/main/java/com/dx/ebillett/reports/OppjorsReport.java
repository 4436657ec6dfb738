/*
 * Links a daily settlement report for the logged-in user to a date the user picks. init shows the
 * date selector and keeps the chosen date. generateUrl then builds the report address from the
 * connection's partner ID, that date and the user's ID. Because a null date makes init return
 * false, a usable URL exists only after init has succeeded.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OppjorsReport extends HtmlReport {
	private DateFormat dateFormat;
	private DateSelector dateSelector;
	private Date date;
	
	public OppjorsReport() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateSelector = new DateSelector();
	}
	
	/**
	 * The date is formatted as yyyy-MM-dd, so a date in March, day 5, is sent as "...-03-05". The
	 * date must have been set by a successful init, because formatting a null date throws.
	 */
	protected String generateUrl() {		
		return String.format("http://www.reports.example/ebillett/dagsoppgjor.php?p_id=%d&dato=%s&user_id=%d", 
				Connection.getInstance().getPartner().getPartnerID(), 
				dateFormat.format(date),
				Connection.getInstance().getAccessToken().getUserID());
	}
	
	@Override
	public boolean init( Show show ) {
		// If the selector yields no date, init reports failure so the report is not shown.
		dateSelector.display();
		date = dateSelector.getDate();
		return date != null;
	}

	public String getName() {
		return "Kasseoppgj\u00f8r";
	}

	public boolean needsSelectShow() {
		return false;
	}

	public int getAuthorizationLevel() {
		return 9;
	}

	public String getDescription() {
		return "Oppgj\u00f8rsrapport for bruker";
	}

}
