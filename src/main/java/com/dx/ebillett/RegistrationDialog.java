/*
 * Modal dialog in which each shopping-basket entry gets a name, phone and e-mail, and in the
 * extended layout a second phone and a school. display() blocks and returns true only when OK
 * closed the dialog. Model writes edits straight into the entries. Editor supplies a text field,
 * or a combo box backed by the shared static SchoolContainer for the school column. Renderer
 * blanks repeated show titles. registerSchoolAndTlf2() chooses seven or five columns and is
 * re-evaluated on each call, not cached. OK stays disabled until verifyData finds every visible
 * row valid.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasket.Entry;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class RegistrationDialog extends JDialog implements ActionListener {
	/**
	 * Selecting any cell starts editing it at once and moves focus into the editor, so keyboard
	 * navigation always lands in a live field.
	 */
	private DXTable table = new DXTable() {
		@Override
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			if (editCellAt(rowIndex, columnIndex))
	        	getEditorComponent().requestFocusInWindow();
		}
	};
	/**
	 * Static, so the school list is built once, when the class is first used, and is shared by
	 * every dialog. If there is no connection then, the list stays empty until its connect() runs.
	 */
	private static SchoolContainer schoolContainer = new SchoolContainer();
	/**
	 * Starts true so that closing the window from the title bar counts as a cancel. Only the OK
	 * button sets it false.
	 */
	private boolean cancelled = true;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private Model model;
	private Editor editor;
	private JCheckBox chkUseSameNavnForAll = new JCheckBox("Bruk samme opplysninger for alle", false);

	public RegistrationDialog(List<Entry> data) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Registrering", true);		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		JPanel pnlCheckbox = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
		content.add(pnlCheckbox, BorderLayout.NORTH);
		// Toggling the checkbox collapses the table to its first row or restores the others; see
		// Model.setUseSameNameForAll.
		chkUseSameNavnForAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.setUseSameNameForAll(chkUseSameNavnForAll.isSelected());
			}
		});
		pnlCheckbox.add(chkUseSameNavnForAll);
		model = new Model(data);
		table.setModel(model);
		table.setRenderer(new Renderer());
		content.add(new StripedScrollPane(table), BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		// verifyData enables OK once every row passes verify.
		btnOK.setEnabled(false);
		
		editor = new Editor();
		table.setEditor(editor);
		// These column sets must match Model.getColumnCount, which returns 7 or 5 from the same
		// test.
		if (registerSchoolAndTlf2()) {
			table.configureColumn(0, "Arrangement", 180);
			table.configureColumn(1, "Kategori", 80);
			table.configureColumn(2, "Navn", 150);
			table.configureColumn(3, "Telefon", 70);
			table.configureColumn(4, "Telefon 2 (ICE)", 70);
			table.configureColumn(5, "Epost", 80);
			table.configureColumn(6, "Skole", 120);
		} else {
			table.configureColumn(0, "Arrangement", 180);
			table.configureColumn(1, "Kategori", 80);
			table.configureColumn(2, "Navn", 150);
			table.configureColumn(3, "Telefon", 70);
			table.configureColumn(4, "Epost", 80);
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		content.add(pnlButtons, BorderLayout.SOUTH);
		// Deferred until the dialog is realised. It selects row 0 and column 2 (the name) and
		// starts editing there. This requires at least one entry, because
		// setRowSelectionInterval(0, 0) throws on an empty table.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				table.setRowSelectionInterval(0, 0);
				table.setColumnSelectionInterval(2, 2);
				table.editCellAt(0, 2);
				table.requestFocusInWindow();
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Committing the open edit first makes the table write the last typed value into its entry
		// before the dialog closes, whichever button was pressed.
		editor.stopCellEditing();
		cancelled = e.getSource() == btnCancel;
		this.dispose();
	}
	
	/**
	 * True only when a connection exists and the partner id equals the literal. A disconnected
	 * session always gets the five-column layout.
	 */
	private static boolean registerSchoolAndTlf2() {
		if (!Connection.getInstance().isConnected()) {
			return false;
		}
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		return partnerID == 1084;
	}
	
	public boolean display() {
		// The wider window makes room for the two extra columns.
		setSize(registerSchoolAndTlf2() ? 790 : 600, 400);
		GuiUtil.center(this);
		setVisible(true);
		return !cancelled;
	}

	/**
	 * data holds the rows the table shows. copy holds the entries hidden while the same-details
	 * checkbox is on, and those entries still receive every edit made to row 0.
	 */
	private class Model extends AbstractTableModel {
		private ArrayList<ShoppingBasket.Entry> data = new ArrayList<ShoppingBasket.Entry>();
		private ArrayList<ShoppingBasket.Entry> copy = new ArrayList<ShoppingBasket.Entry>();
		
		public Model(List<ShoppingBasket.Entry> data) {
			// Scans for the first entry that carries a reservation. All entries are shown whether
			// or not they have one.
			Reservation reservation = null;
			for (int i = 0; i < data.size(); i++) {
				ShoppingBasket.Entry entry = data.get(i);
				if (reservation == null && entry.getReservation() != null) {
					reservation = entry.getReservation();
				}
				this.data.add(entry);
			}
			// Off the event thread, loads that reservation's customer and copies its name, phone
			// and e-mail into the basket's first entry. It then refreshes row 0 and re-runs
			// verification back on the event thread. A load failure is only reported.
			if (reservation != null) {
				final Reservation fReservation = reservation; // Final to get shared
				(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							List<Kunde> list = DataObject.load(Kunde.class,
									"select * from kunde where id = ?", fReservation.getKundeID());
							if (list != null && list.size() > 0) {
								Kunde kunde = list.get(0);
								Entry entry = ShoppingBasket.getInstance().getEntry(0);
								entry.setName(kunde.getName());
								entry.setPhone(kunde.getTlf());
								entry.setEmail(kunde.getEmail());
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										fireTableRowsUpdated(0, 0);
										verifyData();
									}
								});
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				})).start();
			}
		}
		
		/**
		 * Needs at least one row. Example: with entries A, B, C, turning on leaves data [A] and
		 * copy [B, C], each holding A's name, phone and e-mail. Turning off blanks those three
		 * fields on B and C and gives data [A, B, C] again. Schools are not copied by this step.
		 */
		public void setUseSameNameForAll(boolean useSameNameForAll) {
			if (useSameNameForAll) {
				copy.clear();
				copy.addAll(data.subList(1, data.size()));
				Entry firstEntry = data.get(0);
				data.clear();
				data.add(firstEntry);
				for (int i = 0; i < copy.size(); i++) {
					Entry entry = copy.get(i);
					entry.setEmail(data.get(0).getEmail());
					entry.setName(data.get(0).getName());
					entry.setPhone(data.get(0).getPhone());
				}
			} else {
				for (int i = 0; i < copy.size(); i++) {
					Entry entry = copy.get(i);
					entry.setEmail("");
					entry.setName("");
					entry.setPhone("");
				}
				data.addAll(copy);
			}
			fireTableDataChanged();
			verifyData();
		}
		
		@Override
		public int getRowCount() {
			return data.size();
		}
		
		@Override
		public int getColumnCount() {
			return registerSchoolAndTlf2() ? 7 : 5;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// While the checkbox is on, any edit goes to row 0 and is mirrored into each hidden
			// entry, so they keep matching it.
			if (chkUseSameNavnForAll.isSelected()) {
				setEntryValue(columnIndex, data.get(0), aValue);
				fireTableRowsUpdated(0, 0);
				for (int i = 0; i < copy.size(); i++) {
					Entry entry = copy.get(i);
					setEntryValue(columnIndex, entry, aValue);
				}
			} else {
				Entry entry = data.get(rowIndex);
				setEntryValue(columnIndex, entry, aValue);
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
			verifyData();
		}

		/**
		 * In the extended layout columns 3 and 4 are the two halves of one phone string stored as
		 * "tlf1/tlf2", and editing one half re-reads the other from the stored value. Example:
		 * stored "123/456" with 789 typed into column 4 becomes "123/789". Clearing both halves
		 * stores "" rather than "/".
		 */
		private void setEntryValue(int columnIndex, Entry entry, Object value) {
			if (registerSchoolAndTlf2()) {
				switch (columnIndex) {
				case 2:
					entry.setName((String) value);
					break;
				case 3: {
					String tlf1 = (String) value;
					String tlf2 = getTlf2(entry.getPhone());
					if (tlf1 == null) {
						tlf1 = "";
					}
					if (tlf2 == null) {
						tlf2 = "";
					}
					if (tlf1.length() + tlf2.length() == 0) {
						entry.setPhone("");
						break;
					}
					entry.setPhone(String.format("%s/%s", tlf1, tlf2));
					break;
				}
				case 4: {
					String tlf1 = getTlf1(entry.getPhone());
					String tlf2 = (String) value;
					if (tlf1 == null) {
						tlf1 = "";
					}
					if (tlf2 == null) {
						tlf2 = "";
					}
					if (tlf1.length() + tlf2.length() == 0) {
						entry.setPhone("");
						break;
					}
					entry.setPhone(String.format("%s/%s", tlf1, tlf2));
					break;
				}
				case 5:
					entry.setEmail((String) value);
					break;
				// Only column 6 reaches this case, because columns 0 and 1 are not editable.
				default:
					entry.setSupplier((Supplier) value);
					break;
				}
			} else {
				switch (columnIndex) {
				case 2:
					entry.setName((String) value);
					break;
				case 3:
					entry.setPhone((String) value);
					break;
				// In the five-column layout this case is column 4, the e-mail.
				default:
					entry.setEmail((String) value);
					break;
				}
			}
		}
		
		/**
		 * Any exception from verify, including unexpected runtime ones, disables OK. The message
		 * is discarded, so the user sees only the disabled button.
		 */
		private void verifyData() {
			try {
				for (int i = 0; i < data.size(); i++) {
					verify(i);
				}
				btnOK.setEnabled(true);
			} catch (Exception e) {
				btnOK.setEnabled(false);
			}
		}

		/**
		 * Per-entry rules: the name is non-empty with a space at index 1 or later (so "A B"
		 * passes, while "AB" and " AB" fail), and the phone is non-empty. In the five-column
		 * layout the phone must be digits with an optional leading plus. E-mail and school are not
		 * checked.
		 */
		private void verify(int row) throws Exception {
			Entry entry = data.get(row);
			if (entry.getName() == null || entry.getName().length() == 0) {
				throw new Exception("Mangler navn");
			} else if (entry.getName().indexOf(" ") < 1) {
				throw new Exception("Navn må inneholde både fornavn og etternavn");
			} else if (entry.getPhone() == null || entry.getPhone().length() == 0) {
				throw new Exception("Mangler telefonnummer");
			} else if (!registerSchoolAndTlf2() && !entry.getPhone().matches("^\\+?\\d*$")) {
				// 2 tlf-numre i felt - da sjekkes ikke formatet
				throw new Exception("Sjekk telefonnummer");
			}
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			if (registerSchoolAndTlf2()) {
				switch (columnIndex) {
				case 0:
					return entry.show.getTittel();
				case 1:
					return entry.category.getTekst();
				case 2:
					return entry.getName();
				case 3:
					return getTlf1(entry.getPhone());
				case 4:
					return getTlf2(entry.getPhone());
				case 5:
					return entry.getEmail();
				case 6:
				default:
					return entry.getSupplier();
				}
			}
			switch (columnIndex) {
			case 0:
				return entry.show.getTittel();
			case 1:
				return entry.category.getTekst();
			case 2:
				return entry.getName();
			case 3:
				return entry.getPhone();
			default:
				return entry.getEmail();
			}
		}
		
		/**
		 * A phone with no slash is itself the first number; one starting with "/" has no first
		 * number and yields null.
		 */
		public String getTlf1(String phone) {
			// In the five-column layout the whole stored phone is the single number.
			if (!registerSchoolAndTlf2()) {
				return phone;
			}
			if (phone == null) {
				return null;
			}
			int index = phone.indexOf("/");
			if (index < 0) {
				return phone;
			}
			if (index < 1) {
				return null;
			}
			return phone.substring(0, index);
		}

		/**
		 * Returns the text after the first slash, or null when there is no slash. Unlike getTlf1
		 * it ignores the layout. Example: "123/456" gives "456", and "123" gives null.
		 */
		public String getTlf2(String phone) {
			if (phone == null) {
				return null;
			}
			int index = phone.indexOf("/");
			if (index < 0) {
				return null;
			}
			return phone.substring(index + 1);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex > 1; // Redigerbar fra kolonne 3
		}
	}

	/**
	 * Leaves the show title in column 0 blank when it equals the title in the row above, so
	 * consecutive entries for one show read as a group. It reads model.data, so it follows the
	 * visible rows.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0 && isSupressed(row)) {
				setText("");
			}
			return this;
		}

		private boolean isSupressed(int row) {
			return row > 0 && model.data.get(row).show.getTittel()
					.equals(model.data.get(row - 1).show.getTittel());
		}
	}
	
	/**
	 * Read-only view of the shared school list. Listener registration is ignored, so an open combo
	 * box is not notified when the list changes.
	 */
	private class SchoolModel implements ComboBoxModel {
		private Object selectedItem;

		@Override
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getSize() {
			return schoolContainer.schools.size();

		}

		@Override
		public Object getElementAt(int index) {
			return schoolContainer.schools.get(index);
		}

		@Override
		public void addListDataListener(ListDataListener l) {
			
		}

		@Override
		public void removeListDataListener(ListDataListener l) {
			
		}
	}
	
	/**
	 * One editor serves every editable column. Columns below 6 use the text field and column 6
	 * uses the school combo box, and editingColumn records which one getCellEditorValue should
	 * read.
	 */
	private class Editor implements TableCellEditor, ActionListener {
		private JTextField textField = new JTextField();
		private JComboBox comboBox = new JComboBox(new SchoolModel());
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		private int editingColumn;

		private Editor() {
			// Choosing a school commits the edit immediately.
			comboBox.addActionListener(this);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			editingColumn = column;
			if (column < 6) {
				textField.setText((String) value);
				// Select-all is deferred until the table has installed and focused the field, so
				// the first keystroke replaces the old text.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						textField.selectAll();
					}
				});
				return textField;
			}
			comboBox.setSelectedItem(value);
			return comboBox;
		}
		
		@Override
		public Object getCellEditorValue() {
			return editingColumn == 6 ? comboBox.getSelectedItem() : textField.getText();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			// A mouse event on column 6 returns false so the table keeps its current selection;
			// all other events select as usual.
			if (anEvent instanceof MouseEvent) {
				int column = GuiUtil.getColumnForX(table, ((MouseEvent) anEvent).getPoint().x);
				return column != 6;
			}
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// Always succeeds. Each registered listener, normally the table, reads
			// getCellEditorValue and ends the edit.
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			return true;
		}

		@Override
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener cellEditorListener = listeners.get(i);
				cellEditorListener.editingCanceled(event);
			}
		}

		@Override
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		@Override
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}
	
	/**
	 * Holds this partner's suppliers in name order. They are loaded only in the extended layout.
	 * connect() appends without clearing first, and disconnect() empties the list on the event
	 * thread.
	 */
	private static class SchoolContainer implements ConnectionListener {
		private ArrayList<Supplier> schools = new ArrayList<Supplier>();

		private SchoolContainer() {
			long partnerID = Connection.getInstance().getPartner().getPartnerID();
			if (Connection.getInstance().isConnected()) {
				try {
					connect();
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}
		
		@Override
		public void connect() throws Exception {
			if (registerSchoolAndTlf2()) {
				schools.addAll(
						DataObject.load(Supplier.class, 
								"select * from leverandor where partner_id = ? order by navn",
								Connection.getInstance().getPartner().getPartnerID()));
			}
		}

		@Override
		public void disconnect() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					schools.clear();
				}
			});
		}

		@Override
		public String getDescription() {
			return "Skoler";
		}
	}
}
