/*
 * Sets up a PDF transport-plan report that needs an open project. It can be narrowed by an
 * optional date, vehicle and driver. The constructor sets up the date field and the vehicle
 * renderer, and registers the object as a connection listener. connect loads the partner's
 * vehicles and drivers into new models and puts them in the two combos. disconnect releases those
 * models and clears them. getParameters always sends the project order id and the partner id.
 * Date, vehicle and driver are sent only when they are set.
 */
package com.dx.efestival.reports;

import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DefaultDataObjectTableComboRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TransportReport extends PdfReport implements ConnectionListener {
	private DateField dateField = new DateField();
	/**
	 * Both combos are created without data. connect gives them their models.
	 */
	private DXComboBox cmbCars = new DXComboBox(); 
	private DXComboBox cmbDrivers = new DXComboBox();
	/**
	 * This fixed list of label and field pairs is returned unchanged by getSearchComponents.
	 */
	private ArrayList<JComponent> searchFields = new ArrayList<JComponent>(Arrays.asList(
			new JLabel("Dato: "),dateField,
			new JLabel("Transportmiddel: "), cmbCars,
			new JLabel("Sjåfør: "), cmbDrivers));
	private DXDataObjectComboModel model;
	private DXDataObjectComboModel driverModel;
	
	public TransportReport() {
		// The date is allowed to be empty and starts empty, so by default no dato parameter is
		// sent.
		dateField.setAllowNull(true);
		dateField.setDate(null);
		// Vehicles are shown in two columns, navn and typegodkjenning, with widths 120 and 60.
		DefaultDataObjectTableComboRenderer renderer = new DefaultDataObjectTableComboRenderer("navn", "typegodkjenning");
		renderer.setColumnWidth(0, 120);
		renderer.setColumnWidth(1, 60);
		cmbCars.setRenderer(renderer);
		Connection.getInstance().addConnectionListener(this);
	}

	@Override
	public List<JComponent> getSearchComponents() {
		return searchFields;
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		Date d  = dateField.getDate();
		if (d != null)
			parameters.put("dato", formatDate(d));
		// getOrdre is used without a check here. init returns false when no project is open.
		parameters.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
		parameters.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		// The casts rely on the model classes set in connect. A null selection leaves out car_id
		// or person_id.
		TransportVehicle v = (TransportVehicle) cmbCars.getSelectedItem();
		if (v != null)
			parameters.put("car_id", String.valueOf(v.getId()));
		Person person = (Person) cmbDrivers.getSelectedItem();
		if (person != null)
			parameters.put("person_id", String.valueOf(person.getId()));
		
		return parameters;
	}

	@Override
	protected String getReportPath() {
		return "/reports/efestival/transportplan.xml";
	}

	@Override
	public boolean init(Show show) {
		// An open project is the only condition for running this report. The show argument is
		// ignored.
		if (ProjectSelectionManager.getInstance().isProjectOpen() == false) 
			return false;
		
		return true;
	}

	@Override
	public String getName() {
		return "Transportplan";
	}

	@Override
	public boolean needsSelectShow() {
		return false;
	}
	
	@Override
	public int getAuthorizationLevel() {
		return 2;
	}

	@Override
	public void connect() throws Exception {
		// Vehicles are limited to the current partner and ordered by navn, then by
		// typegodkjenning.
		model = new DXDataObjectComboModel(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn, typegodkjenning",Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		cmbCars.setModel(model);
		// Drivers are the partner's persons with status 'aktiv' who are linked through
		// person_funksjon to a funksjon whose standard_funksjon_id equals the second bound value,
		// 1. distinct makes a person who holds several such functions appear only once.
		driverModel = new DXDataObjectComboModel(com.dx.efestival.model.Person.class, "select distinct person.* from person, funksjon, " +
				"person_funksjon where person.partner_id = ? " +
				"and funksjon.standard_funksjon_id = ? " +
				"and person.id = person_funksjon.person_id " +
				"and person_funksjon.funksjon_id = funksjon.id " +
				"and person.status = 'aktiv'",
				Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(1));
		cmbDrivers.setModel(driverModel);
	}
	
	@Override
	public void disconnect() {
		// The fields keep their model objects after disconnect. The models are only released and
		// emptied.
		DatabaseWatcher.getInstance().release(model);
		DatabaseWatcher.getInstance().release(driverModel);
		
		model.clear();
		driverModel.clear();
	}
	
	@Override
	public String getDescription() {
		return "Viser transportplan";
	}
}
