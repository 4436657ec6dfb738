/*
 * Builds a PDF report of the partner's share of e-ticket sales for one month or a whole year. The
 * constructor creates three search controls, a month combo, a year spinner and a whole-year
 * checkbox, preset to the current month and year, and getSearchComponents returns them in that
 * order. getParameters reads their state when the report runs and turns it into the p_id and
 * periode parameters for the report at getReportPath. No show is needed, and init always succeeds.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AndelEbillettRapport extends PdfReport {
    private ArrayList<JComponent> searchComponents = new ArrayList<>();
    private SelectMonthCombo selectMonthCombo;
    private JSpinner spnYear;
    private JCheckBox chkYear;

    public AndelEbillettRapport() {
        selectMonthCombo = new SelectMonthCombo();
        searchComponents.add(selectMonthCombo);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Calendar.MONTH is zero-based, January being 0, and is used directly as the combo's
        // selected index.
        selectMonthCombo.setSelectedIndex(cal.get(Calendar.MONTH));
        // The spinner starts at the current year and accepts 2000 and upward in steps of 1.
        spnYear = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.YEAR), 2000, Integer.MAX_VALUE, 1));
        searchComponents.add(spnYear);
        chkYear = new JCheckBox("Vis hele år");
        searchComponents.add(chkYear);
    }

    @Override
    public List<JComponent> getSearchComponents() {
        return searchComponents;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();

        // A checked box sends only the year, such as "2020". Otherwise month and year are joined
        // by a dot with no zero padding, so a selected month of 3 and a year of 2020 give
        // "3.2020".
        String periode = this.chkYear.isSelected()
                ? String.valueOf(spnYear.getValue())
                : String.format("%d.%d", selectMonthCombo.getSelectedMonth(), spnYear.getValue());

        // The partner id comes from the shared Connection singleton, so the logged-in partner
        // scopes the report.
        params.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        params.put("periode", periode);

        return params;
    }

    @Override
    protected String getReportPath() {
        return "/reports/testreport.xml";
    }

    @Override
    public boolean save(File file, Show selectedShow) throws Exception {
        return false;
    }

    @Override
    public boolean init(Show selectedShow) {
        return true;
    }

    @Override
    public String getName() {
        return "Andel eBillettsalg";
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
        return "Viser andel av ebillettsalg";
    }

    @Override
    public String getSuffix() {
        return null;
    }
}
