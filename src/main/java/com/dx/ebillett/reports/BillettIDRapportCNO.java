/*
 * Builds an HTML report listing a show's e-tickets sorted by credit card number. init stores the
 * selected show, and generateUrl builds the billettid_cno.php address from its id through DXUrl.
 * init must run before generateUrl because the show field starts out null. It needs a selected
 * show and authorization level 3.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class BillettIDRapportCNO extends HtmlReport {
    private Show show;

    @Override
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl("/ebillett/billettid_cno.php?frs_id=" + show.getShowID()).toString();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.show = selectedShow;
        return true;
    }

    @Override
    public String getName() {
        return "Billett ID - Kredittkort";
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public int getAuthorizationLevel() {
        return 3;
    }

    @Override
    public String getDescription() {
        return "Liste over ebilletter - sorter på kredittkortnummer";
    }
}
