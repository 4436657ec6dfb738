/*
 * Builds a PDF settlement report for one day, restricted to authorization level 9. The constructor
 * creates a single DateField and exposes it as the only search component. getParameters reads that
 * field when the report runs and sends the partner id and the date from formatDate as p_id and
 * dato to the egavebillett.xml report. No show is needed, and init always succeeds.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.DateField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class EgavebillettReport extends PdfReport {
    private ArrayList<JComponent> components;
    private DateField dfDate;

    public EgavebillettReport() {
        components = new ArrayList<>();
        dfDate = new DateField();
        components.add(dfDate);
    }

    @Override
    public List<JComponent> getSearchComponents() {
        return components;
    }

    @Override
    protected Map<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<>();
        map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        // The field is read when parameters are built, so whatever date the user has entered by
        // then is the one sent.
        map.put("dato", formatDate(dfDate.getDate()));
        return map;
    }

    @Override
    protected String getReportPath() {
        return "/reports/egavebillett.xml";
    }

    @Override
    public boolean init(Show selectedShow) {
        return true;
    }

    @Override
    public String getName() {
        return "Oppgjør";
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 9;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
