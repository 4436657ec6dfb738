package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.admin.StandardCategory;
import com.dx.ebillett.models.Category;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyInputTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Backend-logikken for standardkategoriredigering.
 * 
 * Denne klassen håndterer alle endringer som legges inn i kategoriene,
 * og lagringen.
 * 
 */
public class StandardCategoryPage extends BasicInfoPage {
	/**
	 * Mnemonics that no category may use, keyed by upper-case letter. A row whose mnemonic is
	 * listed here is drawn in red, and canSave() refuses to save while any row uses one.
	 */
	private static HashMap<String, String> illegalMnemonics = new HashMap<String, String>();
	private CategoryTableModel model = new CategoryTableModel();
	private DXTable categoryTable;
	private ArrayList<Action> actions = new ArrayList<Action>();
	private Editor editor;
	
	static {
		// The value text is only kept for reference. Only the key is checked, through containsKey.
		illegalMnemonics.put("F", "Brukes som snarvei");
		illegalMnemonics.put("H", "Brukes som snarvei");
	}
	
	/**
	 * Oppretter siden med standardkategorier.
	 */
	public StandardCategoryPage() {
		this(null);
	}
	
	/**
	 * Oppretter en side med standardkategorier, og setter opp tilhørende
	 * referanse til browseren.
	 * 
	 * @param browser BasicInfoBrowser
	 */
	protected StandardCategoryPage(BasicInfoBrowser browser) {
		super(browser);
		setLayout(new BorderLayout());
		// The table's column indexes 0-6 are hard-coded in the renderer, the editor and the model.
		// Column 3 is the NOW check box and column 4 is the authorisation level, so
		// configureColumn, getColumnCount and the switch statements must be kept in step.
		categoryTable = new DXTable(model) {
			/**
			 * Starter editering med en gang cellen klikkes (med mindre det er 
			 * en sjekkboks).
			 * 
			 * @param rowIndex int 
			 * @param columnIndex int
			 * @param toggle boolean
			 * @param extend boolean
			 */
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
				super.changeSelection(rowIndex, columnIndex, toggle, extend);
				// Column 3 is left out so that a click on the check box does not open an editor
				// and steal its focus. Every other column starts editing on the first click, with
				// the editor component focused.
				if (columnIndex != 3 && editCellAt(rowIndex, columnIndex)) {
					getEditorComponent().requestFocusInWindow();
				}
			}
		};
		add(new StripedScrollPane(categoryTable));
		categoryTable.configureColumn(0, "Navn", 120);
		categoryTable.configureColumn(1, "", 20);
		categoryTable.configureColumn(2, "Min", 40);
		categoryTable.configureColumn(3, "NOW", 45);
		categoryTable.configureColumn(4, "Auth", 50);
		categoryTable.configureColumn(5, "Info", 80);
		categoryTable.configureColumn(6, "Bekreftelse", 80);
		categoryTable.setDefaultRenderer(Object.class, new Renderer());
		editor = new Editor();
		categoryTable.setDefaultEditor(Object.class, editor);
		// Registering the model as this page's change lets the page see unsaved edits through the
		// model's isChanged() and listeners.
		addChange(model);
		actions.add(new AddAction());
		actions.add(new RemoveAction());
		actions.add(new MoveUpAction());
		actions.add(new MoveDownAction());
		actions.add(new ExportAction());
	}
	
	@Override
	public List<Action> getActions() {
		return actions;
	}

	@Override
	public String getName() {
		return "Billettkategorier";
	}

	@Override
	public String getDescription() {
		return "Standard billettkategorier";
	}


	@Override
	public void save() throws Exception {
		// An open editor is stopped first so the cell being edited is committed before the model
		// writes to the database.
		if (categoryTable.getEditingRow() >= 0) {
			editor.stopCellEditing();
		}
		model.save();
	}

	/**
	 * Henter kategoriene for partneren.
	 */
	@Override
	public void select() {
		// The categories are loaded only once per page. The initialized flag is set before the
		// load starts, so a second select() does not start another load.
		if (!model.isInitialized()) {
			model.initialized = true;
			// The database query runs on its own thread so the GUI stays responsive. The rows
			// reach the table through setCategories, which hands them to the event thread.
			new Thread(new Runnable() {
				public void run() {
					LoadingDialog loadingDialog = new LoadingDialog("Laster kategorier");
					try {
						// Categories are loaded in rank order, so the row index starts out
						// matching the rank order.
						List<StandardCategory> categories = DataObject.load(StandardCategory.class, "select * from ixstd_prices where p_id = ? order by rank", Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
						model.setCategories(categories);
					} catch (DatabaseException e) {
						model.initialized = false;
						GuiUtil.showError(e);
						return;
					} finally {
						loadingDialog.dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Renderer for kategoritabellen. (Gir sjekkboks for NOW)
	 * 
	 * 
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private JCheckBox chkNow = new JCheckBox("", false);
		
		/**
		 * Oppretter renderen og setter opp sjekkboksen.
		 */
		public Renderer() {
			chkNow.setOpaque(false);
			chkNow.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		/**
		 * Henter renderingskomponenten.
		 * 
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param hasFocus boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellRendererComponent(JTable table, 
				Object value, boolean isSelected, boolean hasFocus, int row, 
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The check box is only returned for column 3. Its background is copied from the label
			// so it follows the selection and stripe colours.
			chkNow.setOpaque(column == 3);
			chkNow.setBackground(getBackground());
			// Unselected rows always start black, so a red left over from an invalid mnemonic does
			// not spill into the next cell.
			if (!isSelected) {
				setForeground(Color.black);
			}
			if (column == 3) {
				chkNow.setSelected(((Boolean)value).booleanValue());
				return chkNow;
			} else if (column == 1 || column == 2 || column == 4) {
				if (column == 4) {
					setText(AuthorisationLevels.getTextForLevel(((Integer)value).intValue()));
				}
				// A minimum of 0 is shown as an empty cell. This matches the editor, which turns
				// an empty field back into 0.
				if (column == 2 && ((Integer)value).intValue() == 0) {
					setText("");
				}
				// Red marks a mnemonic that is reserved or used by another row. The check uses the
				// pending, unsaved values.
				if (column == 1 && !model.isValidMnemonic(row)) {
					setForeground(Color.RED);
				}
				setHorizontalAlignment(RIGHT);
			} else {
				setHorizontalAlignment(LEFT);
			}
			return this;
		}
	}
	
	/**
	 * Editor for billettkategoritabellen.
	 * 
	 * 
	 */
	private class Editor implements TableCellEditor, ActionListener {
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		private int editingRow;
		private int editingColumn;
		private JCheckBox chkNow = new JCheckBox();
		private JComboBox comboBox = new JComboBox(AuthorisationLevels.getTexts());
		private JTextField txtField = new VerifyInputTextField() {
			// For the minimum column, only text that Integer.parseInt can read is accepted. For
			// example "12" is accepted and "1a" is rejected. Empty text is always accepted and
			// later means 0, and all other columns accept anything.
			protected boolean willAccept(String text) {
				if (editingColumn == 2) {
					if (text != null && text.length() > 0) {
						try {
							Integer.parseInt(text);
							return true;
						} catch (NumberFormatException e) {
							return false;
						}
					}
				}
				return true;
			}
		};
		
		/**
		 * Oppretter editoren.
		 */
		public Editor() {
			chkNow.setSelected(false);
			chkNow.setOpaque(false);
			chkNow.setHorizontalAlignment(SwingConstants.CENTER);
			txtField.setHorizontalAlignment(SwingConstants.RIGHT);
			txtField.getDocument().addDocumentListener(new DocumentChangeAdapter() {
				
				// Every keystroke is written straight into the model, so pending changes and the
				// red mnemonic marking update while typing, before editing stops.
				public void documentChanged(DocumentEvent e) {
					model.setValueAt(getCellEditorValue(), editingRow, editingColumn);
				}
			});
			chkNow.addActionListener(this);
			comboBox.addActionListener(this);
		}
		
		/**
		 * Returnerer komponenten for redigering.
		 * 
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int column) {
			editingColumn = column;
			editingRow = row;
			switch (column) {
			case 0:
			case 1:
			case 2:
			case 5:
			case 6:
				txtField.setHorizontalAlignment(column == 0 || column == 5 || column == 6 ? SwingConstants.LEFT : SwingConstants.RIGHT);
				txtField.setText(value != null ? value.toString() : "");
				// Selecting all the text is deferred until after the field has been shown and
				// focused. Otherwise the selection would be lost and typing would append to the
				// old value.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						txtField.selectAll();
					}
				});
				return txtField;
			case 3:
				chkNow.setSelected(((Boolean)value).booleanValue());
				return chkNow;
			default:
				comboBox.setSelectedItem(AuthorisationLevels.getTextForLevel(((Integer)value).intValue()));
				return comboBox;
			}
		}
		
		/**
		 * Returnerer verdien i den redigerte komponenten.
		 * 
		 * @return Object
		 */
		public Object getCellEditorValue() {
			switch (editingColumn) {
			case 0:
			case 1:
			case 5:
			case 6:
				return txtField.getText();
			case 2:
				// An empty field gives 0. willAccept keeps any other text parseable as an int.
				return Integer.valueOf(txtField.getText().length() > 0 ? Integer.parseInt(txtField.getText()) : 0);
			case 3:
				return Boolean.valueOf(chkNow.isSelected());
			case 4:
				// The combo box holds the level texts, and they are turned back into the integer
				// level the model stores.
				return Integer.valueOf(AuthorisationLevels.getLevelForString(comboBox.getSelectedItem().toString()));
			default:
				return null;
			}
		}
		
		/**
		 * Sjekker om cellen kan redigeres jo det er bare å redigere – 
		 * Om brukeren skal ha lov til å lagre endringene er en annen sak.
		 * 
		 * @param anEvent EventObject
		 * @return boolean
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/**
		 * Bestemmer om cellen skal markeres. Det er generelt bra å markere
		 * redigeringscellen.
		 * 
		 * @param anEvent EventObject
		 * @return boolean
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/**
		 * Avslutter cellereditering.
		 * 
		 * @return boolean redigeringen ble avsluttet riktig.
		 */
		public boolean stopCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener cellEditorListener = listeners.get(i);
				cellEditorListener.editingStopped(event);
			}
			return true;
		}

		/**
		 * Avbryter redigeringen.
		 */
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener cellEditorListener = listeners.get(i);
				cellEditorListener.editingCanceled(event);
			}
		}

		/**
		 * Legger til en ny "redigeringer stoppet"-lytter.
		 * 
		 * @param l CellEditorListener
		 */
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		/**
		 * Fjerner en "redigeringer stoppet"-lytter.
		 * 
		 * @param l CellEditorListener
		 */
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}
		
		/**
		 * Stopper redigeringen når sjekkboksen eller nedtrekkslisten endres.
		 */
		public void actionPerformed(ActionEvent e) {
			// For the check box and combo box, one action completes the edit, so it is committed
			// and the editor is closed immediately.
			stopCellEditing();
		}
	}
	
	/**
	 * Holder på alle endringer som gjøres i en kategori i tabellen.
	 * 
	 * 
	 */
	private class ChangeEntry extends AbstractChange {
		private Boolean now = null;
		private Integer min = null;
		private String mnemonic = null;
		private Integer auth = null;
		private Integer rank = null;
		private String name = null;
		private boolean newCategory;
		private String warning = null;
		private String confirmation = null;
		
		/**
		 * Oppretter endringsposten for en eksisterende kategori.
		 */
		public ChangeEntry() {
			this(false);
		}
		
		/**
		 * Oppretter endringsposten.
		 * 
		 * @param newCategory boolean er dette en ny kategori? true = ja
		 */
		public ChangeEntry(boolean newCategory) {
			this.newCategory = newCategory;
		}
		
		/**
		 * Sjekker om denne varen er endret.
		 * 
		 * @return boolean
		 */
		public boolean isChanged() {
			// A new category counts as changed even if none of its fields were set, so it is still
			// created on save.
			return newCategory || now != null || min != null
				|| mnemonic != null || auth != null || name != null
				|| rank != null || warning != null || confirmation != null;
		}
		
		/**
		 * Fjerner alle endringer som ikke er lagret.
		 */
		public void clearChanges() {
			now = null;
			min = null;
			mnemonic = null;
			auth = null;
			name = null;
			rank = null;
			// After clearChanges the entry counts as an existing category again.
			newCategory = false;
			warning = null;
			confirmation = null;
		}
		
		/**
		 * Endrer rekkefølgen til kategorien.
		 * 
		 * @param rank int
		 * @param category StandardCategory
		 */
		public void setRank(int rank, StandardCategory category) {
			this.rank = !newCategory && rank == category.getRank() 
				? null
				: Integer.valueOf(rank);
			fireChange();
		}
		
		/**
		 * Endrer statusen for NOT_ON_WEB til kategorien.
		 * 
		 * @param now boolean
		 * @param category StandardCategory
		 */
		public void setNow(boolean now, StandardCategory category) {
			this.now = !newCategory && now == category.isNot_on_web() 
				? null
				: Boolean.valueOf(now);
			fireChange();
		}
		
		/**
		 * Endrer minimumsantallet til kategorien.
		 * 
		 * @param min int
		 * @param category StandardCategory
		 */
		public void setMin(int min, StandardCategory category) {
			this.min = !newCategory && min == category.getMinimum() 
				? null
				: Integer.valueOf(min);
			fireChange();
		}
		
		/**
		 * Endrer infoteksten til kategorien.
		 * 
		 * @param warning String
		 * @param category StandardCategory
		 */
		public void setWarning(String warning, StandardCategory category) {
			this.warning = !newCategory && Util.equals(warning, category.getWarning()) 
				? null
				: warning;
			fireChange();
		}
		
		/**
		 * Endrer bekreftelsesteksten til kategorien.
		 * 
		 * @param confirmation String
		 * @param category StandardCategory
		 */
		public void setConfirmation(String confirmation, StandardCategory category) {
			this.confirmation = !newCategory && Util.equals(confirmation, category.getConfirmation()) 
				? null
				: confirmation;
			fireChange();
		}
		
		/**
		 * Endrer snarveien til kategorien.
		 * 
		 * @param mnemonic String
		 * @param category StandardCategory
		 */
		public void setMnemonic(String mnemonic, StandardCategory category) {
			this.mnemonic = !newCategory && Util.equals(mnemonic, category.getMnemonic()) 
				? null
				: mnemonic;
			fireChange();
		}
		
		/**
		 * Endrer tilgangsnivået til kategorien.
		 * 
		 * @param auth int
		 * @param category StandardCategory
		 */
		public void setAuth(int auth, StandardCategory category) {
			// && binds before ||. The second condition therefore applies to new categories too:
			// with a stored level of 0, choosing 9 records no change.
			this.auth = !newCategory && auth == category.getAuthorization() || 
				(category.getAuthorization() == 0 && auth == 9)
					? null
					: Integer.valueOf(auth);
			fireChange();
		}
		
		/**
		 * Endrer navnet til kategorien.
		 * 
		 * @param name String
		 * @param category StandardCategory
		 */
		public void setName(String name, StandardCategory category) {
			// If the name is typed back to the stored value, the pending name becomes null.
			this.name = !newCategory && Util.equals(name, category.getText()) 
				? null
				: name;
			// Without a mnemonic set on the category, the mnemonic follows the first letter of the
			// pending name. For example, the name "Voksen" gives "V". If no pending name remains,
			// no pending mnemonic remains either. An empty pending name gives an empty mnemonic.
			if (name != null && !category.hasSetMnemonic()) {
				mnemonic = this.name == null ? null
					: this.name.length() > 0 
					? this.name.substring(0, 1)
					: "";
			}
			fireChange();
		}
		
		/**
		 * Oppdaterer kategorien med all endret info.
		 * 
		 * @param category StandardCategory
		 */
		public void update(StandardCategory category) {
			// Only fields with a pending value overwrite the category. Null fields leave the
			// stored values untouched.
			if (now != null) {
				category.setNot_on_web(now.booleanValue());
			}
			if (min != null) {
				category.setMinimum(min.intValue());
			}
			if (mnemonic != null) {
				category.setMnemonic(mnemonic);
			}
			if (auth != null) {
				category.setAuthorization(auth.intValue());
			}
			if (name != null) {
				category.setText(name);
			}
			if (rank != null) {
				category.setRank(rank.intValue());
			}
			if (warning != null) {
				category.setWarning(warning);
			}
			if (confirmation != null) {
				category.setConfirmation(confirmation);
			}
		}
	}
	
	/**
	 * Modell for kategori-tabellen.
	 * 
	 * 
	 */
	private class CategoryTableModel extends AbstractTableModel implements Change, ChangeListener {
		private ArrayList<StandardCategory> data = new ArrayList<StandardCategory>();
		private boolean initialized = false;
		private HashMap<StandardCategory, ChangeEntry> changes = new HashMap<StandardCategory, ChangeEntry>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
		
		/**
		 * Henter antall rader.
		 * 
		 * @return int
		 */
		public int getRowCount() {
			return data.size();
		}
		
		/**
		 * Henter antall kolonner.
		 * 
		 * @return int
		 */
		public int getColumnCount() {
			return 7;
		}

		/**
		 * Ingen opprydding er nødvendig.
		 */
		public void cleanup() {
		}
		
		/**
		 * Setter rekkefølgen til en kategori.
		 * 
		 * @param rank int
		 * @param category StandardCategory
		 */
		public void setRank(int rank, StandardCategory category) {
			// Entries are created lazily on the first change and registered as listeners, in the
			// same way as setValueAt.
			ChangeEntry changeEntry = changes.get(category);
			if (changeEntry == null) {
				changeEntry = new ChangeEntry();
				changeEntry.addChangeListener(this);
				changes.put(category, changeEntry);
			} 
			changeEntry.setRank(rank, category);
		}
		
		/**
		 * Endrer verdien på en celle.
		 * 
		 * @param aValue Object
		 * @param rowIndex int
		 * @param columnIndex int
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			StandardCategory category = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(category);
			if (changeEntry == null) {
				changeEntry = new ChangeEntry();
				changeEntry.addChangeListener(this);
				changes.put(category, changeEntry);
			} 
			switch (columnIndex) {
			case 0:
				changeEntry.setName(aValue.toString(), category);
				break;
			case 1:
				changeEntry.setMnemonic(aValue.toString(), category);
				break;
			case 2:
				changeEntry.setMin(((Integer)aValue).intValue(), category);
				break;
			case 3:
				changeEntry.setNow(((Boolean)aValue).booleanValue(), category);
				break;
			case 4:
				changeEntry.setAuth(((Integer)aValue).intValue(), category);
				break;
			case 5:
				changeEntry.setWarning(aValue.toString(), category);
				break;
			case 6:
				changeEntry.setConfirmation(aValue.toString(), category);
				break;
			}
		}
		
		/**
		 * Setter kategoriene i listen.
		 * 
		 * @param categories List
		 */
		public void setCategories(final List<StandardCategory> categories) {
			// Rows are added on the event thread because Swing models must only be changed there.
			// fireTableRowsInserted(0, size-1) assumes the list was empty before.
			initialized = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					data.addAll(categories);
					fireTableRowsInserted(0, data.size() - 1);
				}
			});
		}
		
		/**
		 * Henter verdien fra en celle.
		 * 
		 * @param rowIndex int
		 * @param columnIndex int
		 * @return Object
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			StandardCategory category = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(category);
			if (changeEntry != null) {
				switch (columnIndex) {
				case 0:
					if (changeEntry.name != null) {
						return changeEntry.name;
					}
					break;
				case 1:
					// Mnemonics are always shown in upper case, so "a" and "A" count as the same
					// shortcut in the validity checks.
					if (changeEntry.mnemonic != null) {
						return changeEntry.mnemonic.toUpperCase();
					}
					break;
				case 2:
					if (changeEntry.min != null) {
						return changeEntry.min;
					}
					break;
				case 3:
					if (changeEntry.now != null) {
						return changeEntry.now;
					}
					break;
				case 4:
					if (changeEntry.auth != null) {
						return changeEntry.auth;
					}
					break;
				case 5:
					if (changeEntry.warning != null) {
						return changeEntry.warning;
					}
					break;
				case 6:
					if (changeEntry.confirmation != null) {
						return changeEntry.confirmation;
					}
					break;
				}
			}
			switch (columnIndex) {
			case 0:
				return category.getText();
			case 1:
				return category.getMnemonic().toUpperCase();
			case 2:
				return Integer.valueOf(category.getMinimum());
			case 3:
				return Boolean.valueOf(category.isNot_on_web());
			case 4:
				return Integer.valueOf(category.getAuthorization());
			case 5:
				return category.getWarning();
			default:
				return category.getConfirmation();
			}
		}
		
		/**
		 * Henter rangeringen til en kategori. Dette tar høyde for endrede rekkefølger.
		 * 
		 * @param category StandardCategory
		 * @return int
		 */
		public int getRank(StandardCategory category) {
			// Pending ranks take priority, so repeated moves before a save keep swapping the
			// current ranks rather than the stored ones.
			ChangeEntry changeEntry = changes.get(category);
			if (changeEntry != null && changeEntry.rank != null) {
				return changeEntry.rank.intValue();
			}
			return category.getRank();
		}
		
		/**
		 * Flytter en kategori opp en rad.
		 * 
		 * @param index int indeksen til raden som i dag inneholder kategorien som skal flyttes.
		 */
		public void moveUp(int index) {
			// index must be at least 1, which MoveUpAction ensures by enabling itself only for row
			// > 0. The two categories swap their effective ranks. For example, ranks 3 and 5
			// become 5 and 3, and the rows are then swapped to match.
			StandardCategory toMove = data.get(index);
			StandardCategory prev = data.get(index-1);
			int prevRank = getRank(prev);
			int toMoveRank = getRank(toMove);
			setRank(prevRank, toMove);
			setRank(toMoveRank, prev);
			data.set(index, prev);
			data.set(index - 1, toMove);
			fireTableDataChanged();
		}
		
		/**
		 * Flytter en kategori ned en rad.
		 * 
		 * @param index int indeksen til raden som i dag inneholder kategorien som skal flyttes.
		 */
		public void moveDown(int index) {
			// index must be below the last row, which MoveDownAction ensures through its enabling
			// rule. Ranks are swapped as in moveUp.
			StandardCategory toMove = data.get(index);
			StandardCategory next = data.get(index + 1);
			int nextRank = getRank(next);
			int toMoveRank = getRank(toMove);
			setRank(nextRank, toMove);
			setRank(toMoveRank, next);
			data.set(index, next);
			data.set(index + 1, toMove);
			fireTableDataChanged();
		}
		
		/**
		 * Lagrer data.
		 * 
		 * @throws DatabaseException feil under lagring.
		 */
		public void save() throws DatabaseException {
			// The categories are changed in place by update() before create() or save(). Changes
			// are not cleared here, and the caller does that afterwards. A DatabaseException stops
			// the loop, leaving earlier categories saved and later ones not.
			Set<StandardCategory> categories = changes.keySet();
			Iterator<StandardCategory> iterator = categories.iterator();
			while (iterator.hasNext()) {
				StandardCategory category = iterator.next();
				ChangeEntry entry = changes.get(category);
				entry.update(category);
				if (entry.newCategory) {
					category.create();
				} else {
					category.save();
				}
			}
			// The export question is asked only when an existing category changed. Categories that
			// were only added have nothing to export.
			if (shouldExport()) {
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du eksportere endringene til arrangement disse kategoriene er benyttet?", "Eksportere", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					doExport();
				}
			}
		}
		
		/**
		 * Returnerer om cellen kan redigeres. 
		 * 
		 * @param rowIndex int
		 * @param columnIndex int
		 * @return boolean
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		
		/**
		 * Sjekker om listen er lastet.
		 * 
		 * @return boolean
		 */
		public boolean isInitialized() {
			return initialized;
		}
		
		/**
		 * Sjekker om endringene skal eksporteres.
		 * 
		 * @return boolean
		 */
		public boolean shouldExport() {
			Collection<ChangeEntry> entries = changes.values();
			Iterator<ChangeEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				ChangeEntry changeEntry = iterator.next();
				if (!changeEntry.newCategory && changeEntry.isChanged()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Sjekker om partneren har utført noen endringer.
		 * 
		 * @return boolean
		 */
		public boolean isChanged() {
			// While a mnemonic is reserved or duplicated, the page reports no changes. This keeps
			// saving blocked until the conflict is resolved.
			if (!canSave()) {
				return false;
			}
			Collection<ChangeEntry> entries = changes.values();
			Iterator<ChangeEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				ChangeEntry changeEntry = iterator.next();
				if (changeEntry.isChanged()) {
					return true;
				}
			}
			return false;

		}
		
		/**
		 * Eksporterer endringene til kategoriene.
		 * 
		 * @throws DatabaseException feil under eksportering.
		 */
		public void doExport() throws DatabaseException {
			LoadingPage.getInstance().setText("Henter kategorier");
			long partnerID = Connection.getInstance().getPartner().getPartnerID();
			// Only shows for this partner whose date is today or later are updated, and only their
			// prices linked to one of this partner's standard categories.
			List<Category> categories = DataObject.load(Category.class, "select * from ixshow_prices where stdprice_id in (select stdprice_id from ixstd_prices where p_id = ?) and show_id in (select frs_id from ixshow where p_id = ? and dato >= now())", Long.valueOf(partnerID), Long.valueOf(partnerID));
			if (categories != null) {
				for (int i = 0; i < categories.size(); i++) {
					Category category = categories.get(i);
					LoadingPage.getInstance().setText("Lagrer " + category.getTekst());
					// Values are copied from the in-memory standard categories, so unsaved edits
					// are included unless the changes were saved first. The minimum and the
					// authorisation level are not copied.
					StandardCategory stdCategory = getCategory(category);
					if (stdCategory != null) {
						Logger.log(Logger.LogType.DEBUG, "Changing " + category.getTekst());
						category.setTekst(stdCategory.getText());
						category.setRank(stdCategory.getRank());
						category.setMnemonic(stdCategory.getMnemonic());
						category.setWarning(stdCategory.getWarning());
						category.setConfirmation(stdCategory.getConfirmation());
						category.setNot_on_web(stdCategory.isNot_on_web());
						category.save();
					}
				}
			}
		}
		
		/**
		 * Henter standardkategorien som tilsvarer denne kategorien.
		 * 
		 * @param category Category
		 * @return StandardCategory
		 */
		private StandardCategory getCategory(Category category) {
			for (int i = 0; i < data.size(); i++) {
				StandardCategory standardCategory = data.get(i);
				// The match is on id. A category created in this session only has its id once it
				// has been created.
				if (standardCategory.getId() == category.getCategoryID()) {
					return standardCategory;
				}
			}
			return null;
		}
		
		/**
		 * Fjerner alle endringer uten å lagre dem.
		 */
		public void clearChanges() {
			Collection<ChangeEntry> entries = changes.values();
			Iterator<ChangeEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				ChangeEntry changeEntry = iterator.next();
				changeEntry.removeChangeListener(this);
			}
			changes.clear();
			fireChange();
		}
		
		/**
		 * Legger til en lytter for endringer.
		 * 
		 * @param listener ChangeListener
		 */
		public void addChangeListener(ChangeListener listener) {
			listeners.add(listener);
		}
		
		/**
		 * Sjekker om snarveien er gyldig for rad nummer "row".
		 * 
		 * @param row int
		 * @return boolean
		 */
		private boolean isValidMnemonic(int row) {
			// The comparison is done in upper case, so mnemonics that differ only by case count as
			// duplicates.
			String mnemonic = model.getValueAt(row, 1).toString().toUpperCase();
			if (illegalMnemonics.containsKey(mnemonic)) {
				return false;
			}
			for (int i = 0; i < data.size(); i++) {
				if (i != row && model.getValueAt(i, 1).toString().toUpperCase().equals(mnemonic)) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Sjekker om kategorien på den angitte raden er nylig opprettet
		 * (og ikke lagret ennå).
		 * 
		 * @param row int
		 * @return boolean
		 */
		public boolean isNewlyCreated(int row) {
			StandardCategory category = data.get(row);
			ChangeEntry entry = changes.get(category);
			return entry != null && entry.newCategory;
		}
		
		/**
		 * Sjekker om det er mulig å lagre endringene.
		 * 
		 * @return boolean
		 */
		public boolean canSave() {
			// The same rule as isValidMnemonic, applied to every row. Any reserved or repeated
			// mnemonic blocks saving. Two rows with an empty mnemonic also count as a repeat.
			for (int i = 0; i < data.size(); i++) {
				String mnemonic = (String)getValueAt(i, 1);
				if (illegalMnemonics.containsKey(mnemonic)) {
					return false;
				}
				for (int j = 0; j < data.size(); j++) {
					if (i != j && getValueAt(j, 1).equals(mnemonic)) {
						return false;
					}
				}
			}
			return true;
		}
		
		/**
		 * Fjerner en endringslytter.
		 * 
		 * @param listener ChangeListener
		 */
		public void removeChangeListener(ChangeListener listener) {
			listeners.remove(listener);
		}
		
		/**
		 * Forteller alle lyttere at det har skjedd en endring.
		 */
		private void fireChange() {
			for (int i = 0; i < listeners.size(); i++) {
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}
		
		/**
		 * Blir kalt når en endringspost endres, og sender endringen videre
		 * til lytterne.
		 * 
		 * @param change Change
		 */
		public void change(Change change) {
			fireChange();
		}
		
		/**
		 * Forsøker å fjerne raden angitt.
		 * 
		 * @param row int
		 * @return StandardCategory
		 */
		public StandardCategory remove(int row) {
			// The row's pending changes are dropped along with it. Listeners are told only if
			// there were pending changes.
			StandardCategory category = data.remove(row);
			if (changes.containsKey(category)) {
				ChangeEntry entry = changes.get(category);
				entry.removeChangeListener(this);
				changes.remove(category);
				fireChange();
			}
			fireTableRowsDeleted(row, row);
			return category;
		}
		
		/**
		 * Henter kategorien som tilhører den angitte raden.
		 * 
		 * @param row int
		 * @return StandardCategory
		 */
		public StandardCategory getCategory(int row) {
			return data.get(row);
		}
		
		/**
		 * Legger til en ny kategori.
		 * 
		 * @param category StandardCategory
		 */
		public void addNewCategory(final StandardCategory category) {
			final ChangeEntry changeEntry = new ChangeEntry(true);
			// The new category is placed after the highest stored rank. Because it is marked new,
			// the rank is always recorded.
			changeEntry.setRank(getHighestRank() + 1, category);
			changes.put(category, changeEntry);
			changeEntry.addChangeListener(this);
			data.add(category);
			final int row = data.size() - 1;
			fireTableRowsInserted(row, row);
			// Editing the name is started after the insert has reached the table, so the new row
			// exists in the view when it is selected.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					categoryTable.getSelectionModel().setSelectionInterval(row, row);
					categoryTable.editCellAt(row, 0);
					categoryTable.getEditorComponent().requestFocusInWindow();
				}	
			});
			fireChange();
		}

		/**
		 * Henter den høyeste rangeringen av de eksisterende kategoriene.
		 * 
		 * @return int 
		 */
		private int getHighestRank() {
			// The search starts at -1, so the first category in an empty list gets rank 0. Only
			// stored ranks are looked at, so pending ranks from moves are not considered.
			int rank = -1;
			for (int i = 0; i < data.size(); i++) {
				StandardCategory category = data.get(i);
				if (category.getRank() > rank) {
					rank = category.getRank();
				}
			}
			return rank;
		}
	}
	
	private class ExportAction extends GenericAction {
		
		/**
		 * Oppretter eksporthandlingen.
		 */
		public ExportAction() {
			super("Eksporter", "Export endringer til benyttede kategorier", ImageLoader.loadImageIcon("dx", "split.png"));
		}
		
		/**
		 * Lagrer eventuelle endringer og eksporterer dem til arrangementene.
		 * 
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			// The work runs off the event thread while the loading page is shown.
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Eksporterer endringer");
						// Pending edits are saved and cleared before exporting, so the export
						// copies the saved values.
						if (isChanged()) {
							save();
							clearChanges();
						}
						model.doExport();
					} catch (Exception e) {
						GuiUtil.showError(e);
						return;
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Handling for å fjerne kategorier.
	 * 
	 * 
	 */
	public class RemoveAction extends GenericAction implements ListSelectionListener {

		/**
		 * Oppretter handlingen.
		 */
		public RemoveAction() {
			super("Slett", "Fjern kategori", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}
		
		/**
		 * Sletter valgt kategori.
		 * 
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			int row = categoryTable.getSelectedRow();
			final StandardCategory category = model.getCategory(row);
			// A category that was never saved is removed without asking. Any other category needs
			// confirmation, because deleting it cannot be undone.
			if (model.isNewlyCreated(row) || JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "ADVARSEL: Dersom denne kategorien er brukt på noen forestillinger vil den ikke kunne endres dersom du sletter. Dette kan ikke angres. Vil du fortsette?", "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				// An open editor is stopped before the row disappears, so it does not write into a
				// row index that has moved.
				if (categoryTable.getEditingRow() >= 0) {
					editor.stopCellEditing();
				}
				// The row is taken out of the table right away. The database delete follows on a
				// background thread, and an error there is only shown to the user.
				model.remove(row);
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Sletter");
							category.delete();
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
							return;
						} finally {
							LoadingPage.getInstance().dispose();
						}						
					}
				}).start();
			}
		}

		/**
		 * Oppdaterer om handlingen er tilgjengelig.
		 * 
		 * @param e ListSelectionEvent
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				setEnabled(categoryTable.getSelectedRow() >= 0);
			}			
		}
	}
	
	/**
	 * Handling for å lage nye kategorier.
	 * 
	 * 
	 */
	public class AddAction extends GenericAction {

		/**
		 * Oppretter handlingen.
		 */
		public AddAction() {
			super("Ny", "Legg til ny kategori", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		/**
		 * Starter innlegging av ny kategori.
		 * 
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			StandardCategory category = new StandardCategory();
			model.addNewCategory(category);
		}
	}
	
	/**
	 * Handling for å flytte en kategori opp.
	 * 
	 * 
	 */
	private class MoveUpAction extends GenericAction implements ListSelectionListener {
		
		/**
		 * Oppretter handlingen.
		 */
		public MoveUpAction() {
			super("Opp", "Flytt kategori opp", ImageLoader.loadImageIcon("dx", "sortDesc.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}

		/**
		 * Starter flytting av kategorien.
		 * 
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			// Editing is committed first so the typed value lands on the category before the rows
			// swap places.
			editor.stopCellEditing();
			int row = categoryTable.getSelectedRow();
			model.moveUp(row);
			if (row > 0) {
				categoryTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
			}
		}
		
		/**
		 * Oppdaterer om handlingen er tilgjengelig.
		 * 
		 * @param e ListSelectionEvent
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				int row = categoryTable.getSelectedRow();
				// The first row cannot move up.
				setEnabled(row > 0);
			}
		}
	}
	
	/**
	 * Handling for å flytt kategori ned.
	 * 
	 * 
	 */
	private class MoveDownAction extends GenericAction implements ListSelectionListener {
		
		public MoveDownAction() {
			super("Ned", "Flytt kategori ned", ImageLoader.loadImageIcon("dx", "sortAsc.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			editor.stopCellEditing();
			int row = categoryTable.getSelectedRow();
			model.moveDown(row);
			if (row < model.getRowCount() - 1) {
				categoryTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				int row = categoryTable.getSelectedRow();
				// The last row cannot move down, and nothing can move without a selection.
				setEnabled(row >= 0 && row < model.getRowCount() - 1);
			}
		}
	}
}
