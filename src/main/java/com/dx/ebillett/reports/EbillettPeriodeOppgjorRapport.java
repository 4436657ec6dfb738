/*
 * Builds an HTML report of e-ticket sales and payouts for the logged-in partner over a chosen
 * period. init takes from and to from a FromToSelector and returns false on cancel. generateUrl
 * adds the partner id, then a single dato parameter when both dates are equal, or a fra and til
 * pair otherwise.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.util.Date;

public class EbillettPeriodeOppgjorRapport extends HtmlReport {
    private Date from;
    private Date to;

    @Override
    protected String generateUrl() {
        // For example, partner 7 with equal dates gives p_id=7&dato=yyyy-MM-dd, while different
        // dates give p_id=7&fra=...&til=....
        return String.format("http://www.reports.example/ebillett/frs_oppgjor.php?p_id=%d&%s",
                Connection.getInstance().getPartner().getPartnerID(),
                dateEquals() ? "dato=" + formatDate(from) : "fra=" + formatDate(from) + "&til=" + formatDate(to));
    }

    private boolean dateEquals() {
        // Date.equals compares exact milliseconds, so two dates on the same day with different
        // times count as different and use the fra and til form.
        return from.equals(to);
    }

    @Override
    public boolean init(Show selectedShow) {
        FromToSelector fromToSelector = new FromToSelector();
        fromToSelector.display();
        if (!fromToSelector.wasCancelled()) {
            from = fromToSelector.getFrom();
            to = fromToSelector.getTo();
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "eBillett - periodeoppgjør";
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
        return "Viser salg/utbetaling ebillett for arrangement i periode";
    }
}
