/*
 * Builds an HTML report of category statistics over a date range. init opens a FromToSelector
 * dialog and, unless it is cancelled, keeps its from and to dates. generateUrl then sends them as
 * yyyy-MM-dd in the fdato and tdato parameters.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

import java.util.Date;

public class CategoryReport extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        return "http://www.reports.example/ebillett/ebkat.php?fdato=" + formatDate(from) + "&tdato=" + formatDate(to);
    }

    @Override
    public boolean init(Show selectedShow) {
        FromToSelector selector = new FromToSelector();
        selector.display();
        // On cancel, from and to keep their earlier values, and returning false makes save and
        // view stop before any request is made.
        if (selector.wasCancelled())
            return false;
        from = selector.getFrom();
        to = selector.getTo();
        return true;
    }

    @Override
    public String getName() {
        return "Kategorier";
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
        return "Viser statistikk over kategorier for periode";
    }
}
