/*
 * Sets up a PDF report that is filtered by one date and one Sal record. The constructor fills the
 * Sal combo on a background thread and then selects its first entry on the Swing event thread.
 * init reports false until that selection exists. getParameters then turns the partner id, the
 * open project's order id, the chosen Sal id and the date into the report's string parameters.
 */
package com.dx.efestival.reports;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ArenaReport extends PdfReport {
	private DateField dateField = new DateField();
	/**
	 * The background load in the constructor fills this model, and the combo box below shows it.
	 */
	private DXDataObjectComboModel model = new DXDataObjectComboModel(); 
	private JComboBox cmbSal = new JComboBox(model);
	/**
	 * This one list is built in the constructor and returned unchanged by every call to
	 * getSearchComponents, with the date field first and the combo second.
	 */
	private ArrayList<JComponent> components = new ArrayList<JComponent>();
	
	public ArenaReport(Date defaultDate) {
		dateField.setDate(defaultDate);
		components.add(dateField);
		components.add(cmbSal);

		// Load the halls in the background, then select the first one on the EDT
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The query runs on the worker thread, so the constructor returns before it
					// finishes. It loads only the current partner's Sal rows that have
					// kalender_visning set to true.
					model.loadSynched(Sal.class, "select * from Sal where p_id = ? and kalender_visning is true",Connection.getInstance().getPartner().getPartnerID());
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// This touches a Swing component, so it is posted to the event thread
							// rather than run on the loading thread.
							cmbSal.setSelectedIndex(0);
						}
					});
				} catch (DatabaseException e) {
					// If the load fails, no selection is made, and init keeps returning false.
					GuiUtil.showError(e);
				}
			}
		});
		t.start();
	}
	@Override
	public List<JComponent> getSearchComponents() {
		return components;
	}
	
	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		parameters.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
		// The cast and the getId call both need a selected Sal. init is the method that reports
		// whether one is present.
		parameters.put("sal_id", String.valueOf(((Sal)cmbSal.getSelectedItem()).getId()));
		parameters.put("dato", TextUtil.dbFormat(dateField.getDate()));

		return parameters;
	}

	@Override
	protected String getReportPath() {
		return "/reports/efestival/kjoreplan.xml";
	}

	@Override
	public boolean init(Show show) {
		// This returns false while the background load is still running, or after it has failed.
		return cmbSal.getSelectedItem() != null;
	}

	@Override
	public String getName() {
		return "Kjøreplan";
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
		return "Viser kjøreplan for en gitt dag/sal";
	}

}
