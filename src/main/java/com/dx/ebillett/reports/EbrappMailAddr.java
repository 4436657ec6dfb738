/*
 * Builds an HTML report of e-mail addresses for a selected show. init stores the show, and
 * generateUrl builds an https request with three parameters: pid, the partner id from the access
 * token; pwd, the partner's password; and fid, the show id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

public class EbrappMailAddr extends HtmlReport {
    private Show selectedShow;

    @Override
    protected String generateUrl() {
        // view in HtmlReport masks the pwd value before it logs this URL.
        return "https://www.reports.example/ebillett/ebrapp03.php?pid=" + Connection.getInstance().getAccessToken().getPartnerID() +
                "&pwd=" + Connection.getInstance().getPartner().getPassord() + "&fid=" + selectedShow.getShowID();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.selectedShow = selectedShow;
        return true;
    }

    @Override
    public boolean needsSelectShow() {
        return true;
    }

    @Override
    public String getName() {
        return "Epostaddresser";
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Epostaddresser";
    }
}
