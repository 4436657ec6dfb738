package com.dx.efestival.gui;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.StaticModels;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The person form of the person manager: personal data, category, organisation, access level and
 * the person's functions (in the open project, or the default functions without one).
 */
public class EditPersonForm extends JPanel implements DetailPage<Person>, ChangeListener {
	private JTextField txtFirstName = new JTextField();
	private JTextField txtLastName = new JTextField();
	private JTextField txtAddr1 = new JTextField();
	private JTextField txtAddr2 = new JTextField();
	private JTextField txtPostalCode = new JTextField();
	private JTextField txtPost = new JTextField();
	private JTextField txtTelephone = new JTextField();
	private JTextField txtMobile = new JTextField();
	private JTextField txtEmail = new JTextField();
	private JTextField txtTitle = new JTextField();
	private DateField dfBirth = new DateField();
	private JComboBox cmbCategory = new JComboBox();
	private JComboBox cmbOrganization = new JComboBox();
	private JComboBox cmbAccessLevel = new JComboBox();
	private JTextArea txtNote = new JTextArea(3, 20);
	private JTextArea txtUserNote = new JTextArea(3, 20);
	private FunctionChange functionChange = new FunctionChange();
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private Person person;

	public EditPersonForm() {
		super(new BorderLayout());
		// select() passes null when no person is shown, so the field must accept it.
		dfBirth.setAllowNull(true);
		cmbCategory.setModel(StaticModels.getCategoryModel());
		cmbOrganization.setModel(StaticModels.getSupplierModel());
		cmbAccessLevel.setModel(StaticModels.getAccessLevelModel());
		txtNote.setLineWrap(true);
		txtUserNote.setLineWrap(true);

		// Columns are label, gap, field, wider gap, label, gap, field. Odd rows hold content and
		// even rows are 3dlu gaps. Row 13 grows and holds the e-mail field and the notes.
		JPanel form = new JPanel(new FormLayout(
				"fill:d:noGrow,left:4dlu:noGrow,fill:150px:grow,left:8dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:150px:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow," +
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,fill:d:grow"));
		form.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		CellConstraints cc = new CellConstraints();
		form.add(new JLabel("Fornavn"), cc.xy(1, 1));
		form.add(txtFirstName, cc.xy(3, 1));
		form.add(new JLabel("Etternavn"), cc.xy(5, 1));
		form.add(txtLastName, cc.xy(7, 1));
		form.add(new JLabel("Adresse"), cc.xy(1, 3));
		form.add(txtAddr1, cc.xy(3, 3));
		form.add(new JLabel("Fødselsdato"), cc.xy(5, 3));
		form.add(dfBirth, cc.xy(7, 3));
		form.add(txtAddr2, cc.xy(3, 5));
		form.add(new JLabel("Tittel"), cc.xy(5, 5));
		form.add(txtTitle, cc.xy(7, 5));
		form.add(new JLabel("Postnr/sted"), cc.xy(1, 7));
		JPanel pnlPost = new JPanel(new BorderLayout(4, 0));
		txtPostalCode.setColumns(5);
		pnlPost.add(txtPostalCode, BorderLayout.WEST);
		pnlPost.add(txtPost, BorderLayout.CENTER);
		form.add(pnlPost, cc.xy(3, 7));
		form.add(new JLabel("Kategori"), cc.xy(5, 7));
		form.add(cmbCategory, cc.xy(7, 7));
		form.add(new JLabel("Telefon"), cc.xy(1, 9));
		form.add(txtTelephone, cc.xy(3, 9));
		form.add(new JLabel("Bedrift/org."), cc.xy(5, 9));
		form.add(cmbOrganization, cc.xy(7, 9));
		form.add(new JLabel("Mobil"), cc.xy(1, 11));
		form.add(txtMobile, cc.xy(3, 11));
		form.add(new JLabel("Tilgangsnivå"), cc.xy(5, 11));
		form.add(cmbAccessLevel, cc.xy(7, 11));
		JPanel pnlNotes = new JPanel(new FormLayout("fill:d:grow,left:8dlu:noGrow,fill:d:grow", "fill:d:grow"));
		JScrollPane spNote = new JScrollPane(txtNote);
		spNote.setBorder(BorderFactory.createTitledBorder("Notat"));
		JScrollPane spUserNote = new JScrollPane(txtUserNote);
		spUserNote.setBorder(BorderFactory.createTitledBorder("Brukernotat"));
		pnlNotes.add(spNote, cc.xy(1, 1));
		pnlNotes.add(spUserNote, cc.xy(3, 1));
		form.add(new JLabel("Epost"), cc.xy(1, 13, CellConstraints.LEFT, CellConstraints.TOP));
		JPanel pnlMail = new JPanel(new BorderLayout(0, 4));
		pnlMail.add(txtEmail, BorderLayout.NORTH);
		pnlMail.add(pnlNotes, BorderLayout.CENTER);
		// Spans five columns, from 3 to 7, so the e-mail field and notes fill both field columns.
		form.add(pnlMail, cc.xyw(3, 13, 5));
		add(form, BorderLayout.CENTER);

		JTable tblFunctions = new JTable(functionChange.model);
		tblFunctions.setTableHeader(null);
		// Column 0 holds the check boxes and is capped at 24 pixels. The name column takes the
		// rest.
		tblFunctions.getColumnModel().getColumn(0).setMaxWidth(24);
		JScrollPane spFunctions = new JScrollPane(tblFunctions);
		spFunctions.setBorder(BorderFactory.createTitledBorder("Funksjoner"));
		// Only the width of 220 matters in the east slot of a BorderLayout. The height is
		// stretched to the panel's.
		spFunctions.setPreferredSize(new java.awt.Dimension(220, 1));
		add(spFunctions, BorderLayout.EAST);

		changes.add(new TxtChange(txtFirstName, this));
		changes.add(new TxtChange(txtLastName, this));
		changes.add(new TxtChange(txtAddr1, this));
		changes.add(new TxtChange(txtAddr2, this));
		changes.add(new TxtChange(txtPostalCode, this));
		changes.add(new TxtChange(txtPost, this));
		changes.add(new TxtChange(txtTelephone, this));
		changes.add(new TxtChange(txtMobile, this));
		changes.add(new TxtChange(txtEmail, this));
		changes.add(new TxtChange(txtTitle, this));
		changes.add(new TxtChange(txtNote, this));
		changes.add(new TxtChange(txtUserNote, this));
		changes.add(new DateFieldChange(dfBirth, this));
		changes.add(new ComboBoxChange(cmbCategory, this));
		changes.add(new ComboBoxChange(cmbOrganization, this));
		changes.add(new ComboBoxChange(cmbAccessLevel, this));
		// FunctionChange is not built with a listener the way TxtChange is, so the form registers
		// itself here.
		functionChange.addChangeListener(this);
		changes.add(functionChange);
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return "Person";
	}

	public void select(Person object) {
		person = object;
		txtFirstName.setText(object != null ? object.getFirstName() : "");
		txtLastName.setText(object != null ? object.getLastName() : "");
		txtAddr1.setText(object != null ? object.getAddr1() : "");
		txtAddr2.setText(object != null ? object.getAddr2() : "");
		txtPostalCode.setText(object != null ? object.getPostalCode() : "");
		txtPost.setText(object != null ? object.getPost() : "");
		txtTelephone.setText(object != null ? object.getTelephone() : "");
		txtMobile.setText(object != null ? object.getMobilePhone() : "");
		txtEmail.setText(object != null ? object.getEmail() : "");
		txtTitle.setText(object != null ? object.getTitle() : "");
		txtNote.setText(object != null ? object.getNote() : "");
		txtUserNote.setText(object != null ? object.getUserNote() : "");
		dfBirth.setDate(object != null ? object.getBirth() : null);
		selectById(cmbCategory, object != null ? object.getCategoryID() : 0);
		selectById(cmbOrganization, object != null ? object.getOrganizationID() : 0);
		selectById(cmbAccessLevel, object != null ? object.getAccessLevelID() : 0);
		functionChange.load(object);
		// Cleared last, so the values just loaded count as the baseline and not as user edits.
		clearChanges();
	}

	/**
	 * The selection is cleared first, so an id that is not found, or 0 for a null person, leaves
	 * the combo empty. Ids of 0 or below never match.
	 */
	private static void selectById(JComboBox combo, long id) {
		combo.setSelectedItem(null);
		DXDataObjectComboModel model = (DXDataObjectComboModel) combo.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (id > 0 && id == idOf(item)) {
				combo.setSelectedItem(item);
				return;
			}
		}
	}

	/**
	 * Null or any other item type gives 0, which saveValues stores for an empty selection.
	 */
	private static long idOf(Object item) {
		if (item instanceof AcreditationGroup) return ((AcreditationGroup) item).getId();
		if (item instanceof Supplier) return ((Supplier) item).getId();
		if (item instanceof AccessLevel) return ((AccessLevel) item).getId();
		return 0;
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public void saveValues() throws DatabaseException {
		if (person == null) {
			return;
		}
		// First and last name, mobile and e-mail are trimmed. The other text fields are stored as
		// typed.
		person.setFirstName(txtFirstName.getText().trim());
		person.setLastName(txtLastName.getText().trim());
		person.setAddr1(txtAddr1.getText());
		person.setAddr2(txtAddr2.getText());
		person.setPostalCode(txtPostalCode.getText());
		person.setPost(txtPost.getText());
		person.setTelephone(txtTelephone.getText());
		person.setMobilePhone(txtMobile.getText().trim());
		person.setEmail(txtEmail.getText().trim());
		person.setTitle(txtTitle.getText());
		person.setNote(txtNote.getText());
		person.setUserNote(txtUserNote.getText());
		person.setBirth(dfBirth.getDate());
		person.setCategoryID(idOf(cmbCategory.getSelectedItem()));
		long organizationID = idOf(cmbOrganization.getSelectedItem());
		// Compared before setOrganizationID below. After that call the two would always match and
		// the alias would never be dropped.
		if (organizationID != person.getOrganizationID()) {
			// A chosen company replaces an unapproved alias typed in at self-registration.
			person.setOrganizationAliasID(0);
		}
		person.setOrganizationID(organizationID);
		person.setAccessLevelID(idOf(cmbAccessLevel.getSelectedItem()));
		// Functions are written only when the set has changed. The cache is reloaded so later
		// reads see the new rows.
		if (functionChange.isChanged()) {
			functionChange.save();
			EfestivalCache.getInstance().reloadPersonFunctions();
		}
	}

	/**
	 * Name of the person being edited, for save questions.
	 */
	public String getDescription() {
		if (person == null) {
			return "";
		}
		// Example: " Ola " and "" give "Ola". Two blank fields fall back to the stored name.
		String name = (txtFirstName.getText().trim() + " " + txtLastName.getText().trim()).trim();
		return name.length() > 0 ? name : person.getName();
	}

	/**
	 * The organisation: an alias typed in at self-registration that is not linked to a company yet,
	 * otherwise the chosen company (or null).
	 */
	public Object getOrganization() {
		if (person != null && person.getOrganizationAliasID() > 0) {
			SupplierAlias alias = EfestivalCache.getInstance().getSupplierAlias(person.getOrganizationAliasID());
			// An alias whose supplier ID is null or 0 is not linked to a company yet, so it is
			// returned instead of the combo selection.
			if (alias != null && (alias.getSupplierID() == null || alias.getSupplierID() == 0)) {
				return alias;
			}
		}
		return cmbOrganization.getSelectedItem();
	}

	public FunctionChange getFunctionChange() {
		return functionChange;
	}

	public void doRequestFocus() {
		// Deferred with invokeLater so the request runs after the events already queued, such as
		// showing the form.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				txtFirstName.requestFocusInWindow();
			}
		});
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
	}

	public void cleanup() {
	}

	public void changed(Person object) {
		// Reloads only the person already shown, and only when there are no unsaved edits, so an
		// outside update never overwrites what the user typed.
		if (object != null && object.equals(person) && !isChanged()) {
			select(object);
		}
	}

	public boolean isChanged() {
		for (int i = 0; i < changes.size(); i++) {
			if (changes.get(i).isChanged()) return true;
		}
		return false;
	}

	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			changes.get(i).clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The change argument is not passed on. Listeners always receive this form.
	 */
	public void change(Change change) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).change(this);
		}
	}

	/**
	 * The checked functions of the person; save writes them to person_funksjon for the open project
	 * (ordre_id 0 for the default functions).
	 */
	public class FunctionChange extends AbstractChange {
		private Person person;
		private List<Function> functions = new ArrayList<Function>();
		private Set<Function> original = new HashSet<Function>();
		private Set<Function> selected = new HashSet<Function>();
		private FunctionModel model = new FunctionModel();

		private void load(Person person) {
			this.person = person;
			functions.clear();
			original.clear();
			selected.clear();
			// Inactive functions are not listed. One the person already has still stays in
			// selected, is never shown, and is written again by save.
			List<Function> all = EfestivalCache.getInstance().getFunctions();
			if (all != null) {
				for (Function function : all) {
					if (!function.isInaktiv()) {
						functions.add(function);
					}
				}
			}
			if (person != null) {
				List<Function> current = ProjectSelectionManager.getInstance().isProjectOpen()
						? EfestivalCache.getInstance().getProjectFunctions(person)
						: EfestivalCache.getInstance().getDefaultFunctions(person);
				if (current != null) {
					original.addAll(current);
					selected.addAll(current);
				}
			}
			model.fireTableDataChanged();
		}

		public boolean isChanged() {
			// This is a set comparison: order does not count, and ticking a box and unticking it
			// again is no change.
			return !original.equals(selected);
		}

		public void clearChanges() {
			original.clear();
			original.addAll(selected);
		}

		public void save() throws DatabaseException {
			if (person == null) {
				return;
			}
			// 0 without an open project, the same ordre_id the default functions use.
			long ordreID = ProjectSelectionManager.getInstance().isProjectOpen() ? ProjectSelectionManager.getInstance().getOrdre().getOrdreID() : 0;
			// Replaces the person's whole function set for this ordre_id. Rows for other projects,
			// or for the defaults, are left alone.
			Database.execute("delete from person_funksjon where person_id = ? and ordre_id = ?", person.getId(), ordreID);
			for (Function function : selected) {
				Database.execute("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?, ?, ?)", person.getId(), function.getId(), ordreID);
			}
			clearChanges();
		}

		private class FunctionModel extends AbstractTableModel {
			public int getRowCount() {
				return functions.size();
			}

			public int getColumnCount() {
				return 2;
			}

			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : String.class;
			}

			public Object getValueAt(int row, int column) {
				Function function = functions.get(row);
				return column == 0 ? (Object) selected.contains(function) : function.getName();
			}

			public boolean isCellEditable(int row, int column) {
				// Only the check box column is editable, and only once a person is loaded.
				return column == 0 && person != null;
			}

			public void setValueAt(Object value, int row, int column) {
				Function function = functions.get(row);
				// A null or false value removes the function.
				if (Boolean.TRUE.equals(value)) {
					selected.add(function);
				} else {
					selected.remove(function);
				}
				fireChange();
			}
		}
	}
}
