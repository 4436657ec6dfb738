/*
 * Builds an HTML e-ticket settlement report over a period chosen through a MonthSelector. init
 * keeps the selector's from and to dates only when displayDialog returns true. generateUrl sends
 * both dates as yyyy-MM-dd in the fdato and tdato parameters.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

import java.util.Date;

public class EbillettOppgjor extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        return "http://www.reports.example/ebillett/ebsin1.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to);
    }

    @Override
    public boolean init(Show show) {
        MonthSelector selector = new MonthSelector();
        // A false result leaves from and to unchanged and makes save and view return false without
        // a request.
        if (selector.displayDialog()) {
            from = selector.getFrom();
            to = selector.getTo();
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "Oppgjør Ebillett";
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
        return getName();
    }
}
