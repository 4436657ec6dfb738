/*
 * Defines the production-plan PDF report for one selected show. init stores the show, and
 * getParameters turns the show id, the current partner's id and the personnel checkbox into string
 * parameters for the report template at getReportPath.
 */
package com.dx.efestival.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ProductionPlanReport extends PdfReport {

	private Show show;
	private JCheckBox chkPersonell = new JCheckBox("Vis personell");

	@Override
	public List<JComponent> getSearchComponents() {
		// The checkbox is offered as the only search component; its state is read when the
		// parameters are built.
		return Arrays.asList(new JComponent[] { chkPersonell });
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> params = new HashMap<String, String>();
		// init must have run first, or show is still null here.
		params.put("frs_id", String.valueOf(show.getShowID()));
		params.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		// Sent as the text "true" or "false".
		params.put("vis_personell", String.valueOf(chkPersonell.isSelected()));
		return params;
	}

	@Override
	protected String getReportPath() {
		return "/reports/efestival/produksjonsplan.xml";
	}

	@Override
	public boolean init(Show show) {
		this.show = show;
		return true;
	}

	public String getName() {
		return "Produksjonsplan";
	}

	@Override
	public boolean needsSelectShow() {
		return true;
	}

	@Override
	public int getAuthorizationLevel() {
		return 2;
	}

	@Override
	public String getDescription() {
		return "Viser produksjonsplan";
	}

}
