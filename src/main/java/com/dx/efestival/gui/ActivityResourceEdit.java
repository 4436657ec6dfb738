/*
 * Swing form for editing one ActivityResource, the object inherited from ReferenceDataEditor: a
 * read-only resource name, from and to date-times, a quantity, a remark and a description. The
 * constructor builds the designer layout, registers change tracking on three text components, and
 * wires the "..." button to a popup. That popup lists the partner's resources; choosing one
 * reloads it by id and puts it on the object. doSelect copies object values into the fields,
 * resetForm blanks them, and doSave writes the field values back.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ActivityResource;
import com.dx.efestival.model.Resource;
import com.dx.gui.DateTimeField;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.TxtChange;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class ActivityResourceEdit extends ReferenceDataEditor<ActivityResource> {
	private JTextField resourceField;
	private JButton selectResourceButton;
	private JTextArea merknadArea;
	private JTextArea beskrivelseArea;
	private JPanel mainPanel;
	private DateTimeField fraDateTime;
	private DateTimeField tilDateTime;
	private JTextField antallField;
	/**
	 * The most recently opened resource popup; the Avbryt, Velg and double-click handlers all
	 * close it through this field.
	 */
	private DXPopup popupd;
	/**
	 * Rebuilt on every click of the "..." button to hold the popup's table and buttons.
	 */
	private JPanel editPanel;

	public ActivityResourceEdit() {
		// A null object leaves every field empty until select is called later.
		this(null);
	}

	public ActivityResourceEdit(ActivityResource obj) {
		// Must run first, because every component referenced below is created inside it.
		$$$setupUI$$$();
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		// Only these three text components get a TxtChange; the date fields and the resource
		// selection register none here.
		addChange(new TxtChange(antallField, this));
		addChange(new TxtChange(merknadArea, this));
		addChange(new TxtChange(beskrivelseArea, this));

		// Each click builds a fresh table, and its model queries the database again, so the list
		// reflects current data every time the popup opens.
		selectResourceButton.addActionListener(new GenericAction() {
			private JButton chooseButton;
			private SearchAndSortTable table;

			public void actionPerformed(ActionEvent e) {
				table = new SearchAndSortTable();
				table.setModel(new ResourceTableModel());

				table.configureColumn(0, "Navn", 200);
				table.configureColumn(1, "Enhet", 60);
				table.configureColumn(2, "Antall", 90);

				// Keeps Velg usable only while a row is selected; chooseButton is assigned later
				// in this same method, before the popup opens and any selection can happen.
				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						chooseButton.setEnabled(table.getSelectedRow() != -1);
					}
				});
				// A double-click does the same work as the Velg button.
				table.addMouseListener(new MouseListener() {
					public void mouseClicked(MouseEvent e) {
						if(e.getClickCount() == 2) {
							// Kolonne -1 gir ressursens id
							long rid = table.getSelectedRow() >= 0 ? (Long) table.getModel().getValueAt(table.getSelectedRow(), -1) : -1;
							ArrayList<Resource> pl = null;
							try {
								// The joins add the group and supplier names, which the table's
								// query result may not carry.
								pl = (ArrayList<Resource>) Resource.load(Resource.class, "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.id = ?", rid);
							} catch (DatabaseException e1) {
								// On a database error pl stays null, so the resource is left
								// unchanged but the popup still closes.
								e1.printStackTrace();
							}
							// setResource runs only when the query returned a row; the first row
							// is used.
							if(pl != null && !pl.isEmpty()) {
								setResource(pl.get(0));
							}
							popupd.close();
						}
					}
					public void mousePressed(MouseEvent e) {}
					public void mouseReleased(MouseEvent e) {}
					public void mouseEntered(MouseEvent e) {}
					public void mouseExited(MouseEvent e) {}
				});
				JScrollPane scroll = new JScrollPane(table);

				editPanel = new JPanel(new BorderLayout());
				editPanel.add(scroll);

				// Bunnerline
				JPanel bPanel = new JPanel(new FlowLayout());
				bPanel.add(new JButton(new GenericAction("Avbryt") {
					public void actionPerformed(ActionEvent e) {
						popupd.close();
					}
				}));
				chooseButton = new JButton(new GenericAction("Velg") {
					public void actionPerformed(ActionEvent e) {
						long rid = table.getSelectedRow() >= 0 ? (Long) table.getModel().getValueAt(table.getSelectedRow(), -1) : -1;
						ArrayList<Resource> pl = null;
						try {
							pl = (ArrayList<Resource>) Resource.load(Resource.class, "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.id = ?", rid);
						} catch (DatabaseException e1) {
							e1.printStackTrace();
						}
						if(pl != null && !pl.isEmpty()) {
							setResource(pl.get(0));
						}
						popupd.close();
					}
				});
				bPanel.add(chooseButton);
				editPanel.add(bPanel, BorderLayout.SOUTH);

				// This editor is passed as the popup's parent. The popup is stored in popupd so
				// the handlers above can close it.
				popupd = new DXPopup(ActivityResourceEdit.this, editPanel, "Velg ressurs");
				popupd.open();
			}
		});
		// The constructor fills the form only when an object was given.
		if (obj != null) {
			select(obj);
		}
	}

	/**
	 * Requires a non-null object. The field shows the name read back from the object after it is
	 * set.
	 */
	private void setResource(Resource r) {
		object.setRessurs(r);
		resourceField.setText(object.getRessurs().getName());
	}

	protected void doSelect(ActivityResource object) {
		// Without a resource the field keeps whatever text it already held.
		if (object.getRessurs() != null) {
			resourceField.setText(object.getRessurs().getName());
		}
		fraDateTime.setDate(object.getFraTid());
		tilDateTime.setDate(object.getTilTid());
		// Shows the quantity with two decimals, e.g. 3.5 becomes "3.50"; the separator is always a
		// dot, matching the parsing in doSave.
		antallField.setText(object.getAntall() != null ? String.format(Locale.ROOT, "%.2f", object.getAntall()) : "");
		merknadArea.setText(object.getMerknad());
		beskrivelseArea.setText(object.getBeskrivelse());
	}

	protected void resetForm() {
		resourceField.setText("");
		fraDateTime.setDate(null);
		tilDateTime.setDate(null);
		antallField.setText("");
		merknadArea.setText("");
		beskrivelseArea.setText("");
	}

	public void doSave() throws DatabaseException {
		// Both date fields are written back unconditionally, so an empty date field stores
		// whatever getDate returns for it.
		object.setFraTid(fraDateTime.getDate());
		object.setTilTid(tilDateTime.getDate());
		try {
			// Empty or unparseable text stores null rather than failing the save. parseFloat
			// expects a dot as decimal separator, so a typed comma value such as "3,50" also
			// becomes null.
			object.setAntall(Float.parseFloat(antallField.getText()));
		} catch(NumberFormatException nfe) {
			object.setAntall(null);
		}
		object.setMerknad(merknadArea.getText());
		object.setBeskrivelse(beskrivelseArea.getText());
	}

	public String getDescription() {
		// For example "Ressurstildeling - Scene A" when a resource with that name is set, or just
		// "Ressurstildeling" when there is no object or no resource.
		return "Ressurstildeling" + ((object != null && object.getRessurs() != null) ? (" - " + object.getRessurs().getName()) : "");
	}



	/**
	 * Method generated by IntelliJ IDEA GUI Designer >>> IMPORTANT!! <<< DO NOT
	 * edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		// The grid has 8 rows and 7 columns. Row 0 holds the resource and its button, row 1 the
		// Fra/Til dates and row 2 the quantity. Rows 3 to 6 hold the remark and description labels
		// with their areas, and row 7 a spacer.
		mainPanel.setLayout(new GridLayoutManager(8, 7, new Insets(0, 0, 0, 0), -1, -1));
		resourceField = new JTextField();
		// Read-only, so the resource can only change through the popup.
		resourceField.setEditable(false);
		mainPanel.add(resourceField, new GridConstraints(0, 0, 1, 5, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
		final JLabel fraLabel = new JLabel();
		fraLabel.setText("Fra");
		mainPanel.add(fraLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel antallLabel = new JLabel();
		antallLabel.setText("Antall");
		mainPanel.add(antallLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel merknadLabel = new JLabel();
		merknadLabel.setText("Merknad");
		mainPanel.add(merknadLabel, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel beskrivelseLabel = new JLabel();
		beskrivelseLabel.setText("Beskrivelse");
		mainPanel.add(beskrivelseLabel, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JScrollPane merknadScrollPane = new JScrollPane();
		mainPanel.add(merknadScrollPane, new GridConstraints(4, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		merknadArea = new JTextArea();
		merknadArea.setRows(3);
		merknadScrollPane.setViewportView(merknadArea);
		final JScrollPane beskrivelseScrollPane = new JScrollPane();
		mainPanel.add(beskrivelseScrollPane, new GridConstraints(6, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
		beskrivelseArea = new JTextArea();
		beskrivelseArea.setRows(3);
		beskrivelseScrollPane.setViewportView(beskrivelseArea);
		fraDateTime = new DateTimeField();
		mainPanel.add(fraDateTime, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		final JLabel tilLabel = new JLabel();
		tilLabel.setText("Til");
		mainPanel.add(tilLabel, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		tilDateTime = new DateTimeField();
		mainPanel.add(tilDateTime, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
		selectResourceButton = new JButton();
		selectResourceButton.setText("...");
		// Fixed at 40 pixels wide for minimum, preferred and maximum size.
		mainPanel.add(selectResourceButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, new Dimension(40, -1), new Dimension(40, -1), new Dimension(40, -1)));
		final Spacer bottomSpacer = new Spacer();
		mainPanel.add(bottomSpacer, new GridConstraints(7, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		antallField = new JTextField();
		mainPanel.add(antallField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}

	/**
	 * Supplies the popup table: visible columns 0 to 2 are name, unit and number, and column -1,
	 * outside getColumnCount, returns the resource id.
	 */
	private static class ResourceTableModel extends AbstractTableModel {
		private ArrayList<Resource> data;

		public ResourceTableModel() {
			super();
			try {
				// Rows are loaded once, in the constructor, using Resource.sql with the current
				// partner's id as the parameter.
				data = (ArrayList<Resource>) Resource.load(Resource.class, Resource.sql, Connection.getInstance().getPartner().getPartnerID());
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Resource dao = data.get(rowIndex);
			switch (columnIndex) {
			case -1:
				return dao.getId();
			case 0:
				return dao.getName();
			case 1:
				return dao.getUnit();
			case 2:
				// Formats with the default locale, unlike doSelect, so the decimal separator here
				// can differ from the quantity field's dot.
				return dao.getNumber() != null ? String.format("%.2f", dao.getNumber()) : "";
			}
			return null;
		}

		public Resource getRow(int i) {
			return data.get(i);
		}
	}

}
