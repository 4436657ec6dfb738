/*
 * init stores the chosen show and succeeds only if the show has registration, so save and view in
 * HtmlReport return false otherwise. generateUrl then puts the show's id into the deltakerliste
 * request as frs_id. It needs a selected show and authorization level 3.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;

/**
 * Html report listing the registered participants of a show.
 */
public class DeltakerListe extends HtmlReport {
    private Show show;

    @Override
    protected String generateUrl() {
        return "http://www.reports.example/ebillett/deltakerliste.php?frs_id=" + this.show.getShowID();
    }

    @Override
    public boolean init(Show selectedShow) {
        this.show = selectedShow;
        // The show is stored even when this returns false, but no URL is generated in that case.
        return selectedShow.hasRegistration();
    }

    @Override
    public String getName() {
        return "Deltakerliste";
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
        return "Liste over registrerte deltakere";
    }
}
