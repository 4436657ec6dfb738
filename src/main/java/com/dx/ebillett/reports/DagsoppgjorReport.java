/*
 * Builds an HTML daily settlement report for the logged-in partner. init shows a modal
 * DateSelector and keeps the chosen date. generateUrl then sends the partner id and that date,
 * formatted yyyy-MM-dd, as p_id and dato.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DagsoppgjorReport extends HtmlReport {
    private Date date;
    private DateFormat dateFormat;
    private DateSelector dateSelector;

    /**
     * One dialog instance is reused on every run, and its display method clears the previous date
     * each time.
     */
    public DagsoppgjorReport() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateSelector = new DateSelector();
    }

    @Override
    protected String generateUrl() {
        return String.format("http://www.reports.example/ebillett/dagsoppgjor.php?p_id=%d&dato=%s",
                Connection.getInstance().getPartner().getPartnerID(),
                dateFormat.format(date));
    }

    @Override
    public boolean init(Show show) {
        dateSelector.display();
        date = dateSelector.getDate();
        // A null date means the dialog closed without OK, so returning false stops save and view
        // before generateUrl runs.
        return date != null;
    }

    @Override
    public String getName() {
        return "Dagsoppgjør";
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Dagsoppjør for en gitt dag";
    }
}
