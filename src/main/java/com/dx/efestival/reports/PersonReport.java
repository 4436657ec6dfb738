/*
 * Sets up a PDF personnel report filtered by category, organization, function and access level,
 * with a sort choice, an in-project checkbox and a free-text description. The object registers
 * itself as a connection listener. connect builds the four filter models from partner-scoped
 * queries. disconnect releases those models from DatabaseWatcher and sets them to null.
 * getSearchComponents wraps whatever models exist at that moment, and it assigns sortCombo, which
 * getParameters reads. Because of this, a working order is connect, then getSearchComponents, then
 * getParameters. getParameters adds an optional filter only when that filter has a selection.
 */
package com.dx.efestival.reports;

import com.dx.db.DataObject;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXComboModel;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXDefaultComboModel;

import java.awt.Component;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

public class PersonReport extends PdfReport implements ConnectionListener {
	private DXDataObjectComboModel cmbModelCategory;
	private DXDataObjectComboModel cmbModelFunctions;
	private DXDataObjectComboModel cmbModelOrganization;
	private DXDataObjectComboModel cmbModelAccessLevel;
	private JTextField txtDescription = new JTextField(20);
	/**
	 * The position of an entry in this list becomes the "sort" parameter. For example, Navn is 0
	 * and Fødselsdato is 4.
	 */
	private DXDefaultComboModel cmbSortModel = new DXDefaultComboModel(Arrays.asList("Navn", "Kategori", "Bedrift", "Tilgangsnivå", "Fødselsdato"));

	/**
	 * The checkbox starts ticked. It is only shown and read while a project is open.
	 */
	private JCheckBox chkProject = new JCheckBox("Bare i prosjekt", true);
	
	/**
	 * This field is assigned only in getSearchComponents. Until that method runs, it is null for
	 * getParameters.
	 */
	private JComboBox sortCombo;

	/**
	 * getSize returns this fixed 1060 by 600 size.
	 */
	private Dimension dimension = new Dimension(1060,600);
	/**
	 * A combo model that carries a label. getComboName returns the label, and getShowAllText
	 * returns null.
	 */
	private class Model extends DXDataObjectComboModel implements DXComboModel {
		private String name;
		
		/**
		 * The class, query and bind values go to the superclass, and the label is stored for
		 * getComboName.
		 */
		public Model(String name, Class<? extends DataObject> dbClass, String query, Object... o) {
			super(dbClass, query, o);
			this.name = name;
		}

		@Override
		public String getComboName() {
			return name;
		}

		@Override
		public String getShowAllText() {
			return null;
		}
	}
	
	public PersonReport() {
		// The four filter model fields stay null until connect runs.
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public List<JComponent> getSearchComponents() {
		ArrayList<JComponent> components = new ArrayList<JComponent>();
		// Each call creates new combo boxes around the models that exist at that moment, so this
		// needs connect to have run first.
		components.add(new DXComboBox(cmbModelCategory));
		components.add(new DXComboBox(cmbModelOrganization));
		components.add(new DXComboBox(cmbModelFunctions));
		components.add(new DXComboBox(cmbModelAccessLevel));
		sortCombo = new JComboBox(cmbSortModel);
		sortCombo.setRenderer(new Renderer());
		components.add(sortCombo);
		// The checkbox is shown under the same open-project condition that getParameters uses when
		// it reads it.
		if (ProjectSelectionManager.getInstance().isProjectOpen())
			components.add(chkProject);
		components.add(new JLabel("Beskrivelse"));
		components.add(txtDescription);

		return components;
	}

	@Override
	protected Dimension getSize() {
		return dimension;
	}

	@Override
	protected Map<String, String> getParameters() {
		Map<String, String> parameters = new HashMap<String, String>();
		// ordre_id is sent only while a project is open. inproject is added as "true" only when
		// the box is ticked; otherwise the key is left out.
		if (ProjectSelectionManager.getInstance().isProjectOpen()) { 
			parameters.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
			if (chkProject.isSelected())
				parameters.put("inproject", "true");
		}
		// Each cast relies on connect having built that model from the matching class. A filter
		// with no selection adds no key.
		if (cmbModelAccessLevel.getSelectedItem() != null) 
			parameters.put("access_level", String.valueOf(((AccessLevel)cmbModelAccessLevel.getSelectedItem()).getId()));
		if (cmbModelCategory.getSelectedItem() != null) 
			parameters.put("category", String.valueOf(((AcreditationGroup)cmbModelCategory.getSelectedItem()).getId()));
		if (cmbModelFunctions.getSelectedItem() != null) 
			parameters.put("function", String.valueOf(((Function)cmbModelFunctions.getSelectedItem()).getId()));
		if (cmbModelOrganization.getSelectedItem() != null) 
			parameters.put("org", String.valueOf(((Supplier)cmbModelOrganization.getSelectedItem()).getId()));
		
		int sort = 0;
		
		// Index -1 (no selection) and index 0 both give 0. For example, choosing Tilgangsnivå
		// gives index 3, which is sent as "3".
		if (sortCombo.getSelectedIndex() > 0)
			sort = sortCombo.getSelectedIndex();
		
		try {
			String description = txtDescription.getText();
			// Text that is blank after trimming becomes "". Otherwise " - " is put in front of the
			// trimmed text and the result is URL-encoded, so "  VIP " becomes " - VIP" and then
			// "+-+VIP".
			parameters.put("beskrivelse", URLEncoder.encode(description.trim().length() > 0 ? String.format(" - %s",description.trim()) : "","UTF-8"));
		} catch (UnsupportedEncodingException e) {
		
		}
		parameters.put("sort", String.valueOf(sort));
		parameters.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));

		return parameters;
	}

	@Override
	protected String getReportPath() {
		return "/reports/efestival/personell.xml";
	}

	@Override
	public boolean init(Show show) {
		// The report can run with no show and no open project.
		return true;
	}

	@Override
	public String getName() {
		return "Personell";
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
	public void connect() throws Exception {
		// Each model binds the current partner id and is ordered by navn. Category and function
		// also leave out rows whose inaktiv is true. The first argument is the label that
		// getComboName returns.
		cmbModelCategory = new Model("kategori", AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelFunctions = new Model("funksjon", com.dx.efestival.model.Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelOrganization = new Model("bedrift/organisasjon", Supplier.class, "select * from leverandor where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelAccessLevel = new Model("tilgangsnivå", AccessLevel.class, "select * from tilgang where partner_id = ? order by navn",Connection.getInstance().getPartner().getPartnerID());
	}
	
	@Override
	public void disconnect() {
		// After these models are released and set to null, getSearchComponents and getParameters
		// would meet null models until connect runs again.
		DatabaseWatcher.getInstance().release(cmbModelAccessLevel);
		DatabaseWatcher.getInstance().release(cmbModelCategory);
		DatabaseWatcher.getInstance().release(cmbModelFunctions);
		DatabaseWatcher.getInstance().release(cmbModelOrganization);
		
		cmbModelAccessLevel = null;
		cmbModelCategory = null; 
		cmbModelFunctions = null; 
		cmbModelOrganization = null;
	}
	
	@Override
	public String getDescription() {
		return "Viser oversikt over personell";
	}
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Index -1 is the closed combo box; show a prompt there
			if (index < 0)
				value = "Velg sortering";
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			// The renderer returns itself after the superclass has configured it.
			return this;
		}
	}

}
