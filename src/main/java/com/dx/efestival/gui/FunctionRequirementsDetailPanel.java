/*
 * Shows and edits the function requirements of one selected activity: one row per stored
 * ActivityFunction, with count, period and supplier, and lets users attach persons to a row.
 * select loads the rows on a worker thread and hands them to the Swing thread; after a load, the
 * last row is a blank Entry that serves as the "add a function" row. Cell edits go from Editor
 * into Model.setValueAt, which writes Entry fields. Choosing a function on the blank row saves at
 * once, while edits to saved rows wait for saveValues. Model is also passed as the
 * DataObjectContainer of the load, and its objectsRemoved, objectsAdded and objectsChanged
 * callbacks update rows on the Swing thread. Persons are attached through the ".." editor button
 * or by dropping person data on a row; both write aktivitet_person rows and then reload
 * ActivityPerson through DatabaseWatcher.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.ConstraintException;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.AbstractChange;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeRendererPane;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * setEfestivalWindow must be called before select, because the Swing-thread parts of select and
 * setValueAt call window.updateTitle without a null check.
 */
public class FunctionRequirementsDetailPanel implements DetailPage {
	/**
	 * Panel-level listeners; each Entry.fireChange calls them with that Entry.
	 */
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Table model whose last row is the blank add row once an activity is loaded; many checks
	 * compare a row index with getRowCount()-1 to tell saved rows from that row.
	 */
	private Model model = new Model();
	private Activity activity;
	private EfestivalWindow window;
	private DXTable table = new DXTable(model);
	private StripedScrollPane scrollPane = new StripedScrollPane(table);
	/**
	 * One editor instance serves every editable column; cleanup releases its two combo models.
	 */
	private Editor editor;
	
	/**
	 * Columns 0 to 5 are function, count, from, to, supplier/organisation and a persons button.
	 * The drag-and-drop handler only imports person data.
	 */
	public FunctionRequirementsDetailPanel() {
		table.configureColumn(0, "Funksjon", 200);
		table.configureColumn(1, "Antall", 40);
		table.configureColumn(2, "Fra", 120);
		table.configureColumn(3, "Til", 120);
		table.configureColumn(4, "Bedr/org", 200);
		table.configureColumn(5, "", 20);
		table.setRenderer(new Renderer());
		table.setTransferHandler(new DXTransferHandler(new DragNDrop()));
		editor = new Editor();
		table.setEditor(editor);
	} 

	public boolean validate() throws DatabaseException {
		return true;
	}

	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Personellbehov";
	}

	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	/**
	 * Cancels any open edit first, so a pending editor value is not written into a row of the
	 * newly selected activity.
	 */
	@Override
	public void select(DataObject object) {
		if (table.isEditing())
			editor.cancelCellEditing();
		activity = (Activity)object;
		
		if (activity != null) {
			final Activity theActivity = activity;
			// Releases the model from DatabaseWatcher just before DataObject.load is handed the
			// same model again as its container; cleanup releases it the same way.
			DatabaseWatcher.getInstance().release(model);
			new Thread(new Runnable() {
				public void run() {
					try {
						
						// Counts assigned persons per function for this activity. For example,
						// three aktivitet_person rows with function 7 give the entry 7→3.
						// Functions with no persons are absent from the map, so the lookup below
						// falls back to 0.
						HashMap<Long, Integer> antallMap = new HashMap<Long, Integer>();
						ResultSet result = null;
						try {
							result = Database.query("select funksjon_id, count(*) as antall from aktivitet_person where aktivitet_id = ? group by funksjon_id", theActivity.getId());
							while (result.next()) {
								antallMap.put(result.getLong(1), result.getInt(2));
							}
						} finally {
							// Runs in finally so the result set is released even when the query or
							// a row read throws; result may still be null here.
							Database.release(result);
						}
						
						
						// Loads the partner's ActivityFunction rows for this activity and
						// registers the model as their container.
						List<ActivityFunction> list = 
							DataObject.load(ActivityFunction.class, model, ActivityFunction.DEFAULT_SQL+" and aktivitet_id = ?", Connection.getInstance().getPartner().getPartnerID(), theActivity.getId());
						final ArrayList<Entry> entries = new ArrayList<Entry>();
						for (int i=0; i<list.size(); i++) {
							ActivityFunction activityFunction = list.get(i);
							Integer antall = antallMap.get(activityFunction.getFunksjon().getId());
							Entry entry = new Entry(activityFunction, antall == null ? 0 : antall.intValue());
							entries.add(entry);
						}
						
						// Entries are built on the worker thread, and only the model swap runs on
						// the Swing thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Reference check: if the user picked another activity while this
								// load ran, the stale result is dropped instead of overwriting the
								// newer rows.
								if (theActivity != activity)
									return;
								model.clear();
								model.addAll(entries);
								// Appends the trailing blank row used to add a new function.
								model.add(new Entry());
								window.updateTitle(FunctionRequirementsDetailPanel.this);
							}
						});
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		} else {
			// Clearing on a null selection adds no blank row, so the model is empty afterwards.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.clear();
					window.updateTitle(FunctionRequirementsDetailPanel.this);
				}
			});
		}
	}

	@Override
	public void saveValues() throws DatabaseException {
		// Stopping the edit first lets JTable push the pending cell value through setValueAt, so
		// it is included in the loop below.
		if (table.isEditing())
			editor.stopCellEditing();
		// Only changed rows are saved. When Entry.save hits a constraint collision it returns
		// without clearing changes, so that row stays changed.
		for (int i=0; i<model.getRowCount(); i++) {
			if (model.get(i).isChanged()) {
				model.get(i).save();
				model.get(i).fireChange();
			}
		}
	}

	@Override
	public String getAdditionalInformation() {
		// Subtracts the blank add row. For example, three saved functions plus the blank row show
		// "(3)".
		return String.format("(%d)", model.getRowCount()-1);
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	@Override
	public void cleanup() {
		// Releases every container that was handed to the database layer: both editor combo models
		// and the table model.
		DatabaseWatcher.getInstance().release(editor.model);
		DatabaseWatcher.getInstance().release(editor.supplierModel);
		DatabaseWatcher.getInstance().release(model);
	}

	@Override
	public void changed(DataObject object) {
	}

	@Override
	public boolean isChanged() {
		// Returns true as soon as any row, including the blank row, differs from its snapshot.
		for (int i=0; i<model.getRowCount(); i++) {
			if (model.get(i).isChanged())
				return true;
		}
		return false;
	}

	@Override
	public void clearChanges() {
		for (int i=0; i<model.getRowCount(); i++) {
			model.get(i).clearChanges();
		}
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * One table row. The plain fields hold the current values and the orig* fields hold the last
	 * saved snapshot; isChanged compares the two, and clearChanges or update resets the snapshot.
	 */
	private class Entry extends AbstractChange {
		Function origFunction;
		Function function;
		long antall;
		boolean newEntry;
		private long origAntall;
		private ActivityFunction activityFunction;
		private Date start;
		private Date origStart;
		private Date end;
		private Date origEnd;
		/**
		 * Number of persons already assigned to this function, from the count map in select;
		 * column 1 shows it in brackets.
		 */
		private int included=0;
		private Supplier supplier;
		private Supplier origSupplier;

		/**
		 * Blank add row. With no activity selected the dates stay null, and the row has no
		 * function until one is chosen.
		 */
		public Entry() {
			newEntry = true;
			if (activity != null) { // new rows default to the activity's own period
				origStart = start = activity.getTidFra(); 
				origEnd = end = activity.getTidTil();
			}
		}
		
		/**
		 * Creates the ActivityFunction on first save, keyed by activity id, function id and start,
		 * then copies every edited field onto it before saving.
		 */
		public void save() throws DatabaseException {
			if (activityFunction == null) {
				activityFunction = DataObject.create(ActivityFunction.class, activity.getId(), function.getId(), start);
				activityFunction.setFunksjon(function);
				activityFunction.setAktivitet(activity);
			}
			activityFunction.setSupplier(supplier);
			activityFunction.setFunksjon(function);
			activityFunction.setFraTid(start);
			activityFunction.setTilTid(end);
			activityFunction.setAntall(antall);
			try {
				activityFunction.save();
			} catch (ConstraintException e ) {
				// A constraint violation is taken as "this function already exists at this start
				// time". The method shows a message and returns before clearChanges, so the row
				// keeps its edits.
				JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("%s ligger allerede inne %s", function.getName(), TextUtil.formatDateTime(start)), "Kollisjon", JOptionPane.ERROR_MESSAGE);
				return;
			}
				
			// Offsets in seconds between the saved start and end and the old snapshot. For
			// example, moving the start from 10:00 to 11:30 gives diffFrom = 5400.
			long diffFrom = (activityFunction.getActivityStart().getTime()-origStart.getTime())/1000;
			long diffTo = (activityFunction.getActivityEnd().getTime()-origEnd.getTime())/1000;
			// Logs only rows that existed before this save and whose period actually moved.
			if (!newEntry && (diffFrom != 0 || diffTo != 0)) {
				ActivityLog.getInstance().add(String.format("FunctionRequirementsDetailPanel: flyttet %s:%d.%d fra %s-%s, til %s-%s", activity.getNavn(), activity.getId(), function.getId(), origStart.toString(), activityFunction.getActivityStart().toString(), origEnd.toString(), activityFunction.getActivityEnd()));
			}
			// Shifts every assigned person of this function by the same offsets. The match is on
			// the old start, so this must run before clearChanges overwrites origStart.
			if (!newEntry)
				Database.execute("update aktivitet_person set tid_fra = date_add(tid_fra, INTERVAL ? SECOND), tid_til = date_add(tid_til, INTERVAL ? SECOND) where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?", diffFrom, diffTo, activity.getId(), activityFunction.getFunksjon().getId(), origStart);
			// After the first save the row counts as stored, so later saves log moves and shift
			// assigned persons.
			newEntry = false;
			clearChanges();
		}

		/**
		 * A row that was never saved has no ActivityFunction, so there is nothing to delete.
		 */
		public void delete() throws DatabaseException {
			if (activityFunction != null) {
				activityFunction.delete();
			}
		}
		
		protected void fireChange() {
			for (int i=0; i<listeners.size(); i++) {
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}

		/**
		 * Row for a stored ActivityFunction. A null count becomes 0, and the snapshot equals the
		 * current values, so the row starts unchanged.
		 */
		public Entry(ActivityFunction activityFunction, int included) {
			this.activityFunction = activityFunction;
			this.included = included;
			origFunction = function = activityFunction.getFunksjon();
			Long theAntall = activityFunction.getAntall();
			antall = theAntall == null ? 0 : theAntall.longValue();
			origAntall = antall;
			origStart = start = activityFunction.getActivityStart();
			origEnd = end = activityFunction.getActivityEnd();
			origSupplier = supplier = activityFunction.getSupplier();
			newEntry = false;
		}

		/**
		 * Dates are compared with milliseconds cleared, so values that differ only below one
		 * second, for example after passing through a date field, do not mark the row as changed.
		 */
		@Override
		public boolean isChanged() {
			return origAntall != antall || !Util.equals(function, origFunction) || 
				!Util.equals(Util.nullOut(origStart, Calendar.MILLISECOND), Util.nullOut(start, Calendar.MILLISECOND)) ||
				!Util.equals(Util.nullOut(origEnd, Calendar.MILLISECOND), Util.nullOut(end, Calendar.MILLISECOND)) ||
				!Util.equals(supplier, origSupplier)
					;
		}

		/**
		 * Makes the current values the new baseline for isChanged.
		 */
		@Override
		public void clearChanges() {
			origAntall = antall;
			origFunction = function;
			origStart = start;
			origEnd = end;
			origSupplier = supplier;
		}
		
		/**
		 * Called when the database layer reports a changed ActivityFunction. Current values and
		 * snapshot are both overwritten, so any unsaved edits on this row are discarded.
		 */
		public void update(ActivityFunction activityFunction) {
			origFunction = function = activityFunction.getFunksjon();
			Long theAntall = activityFunction.getAntall();
			origAntall = antall = theAntall == null ? 0 : theAntall.longValue();
			origStart = start = activityFunction.getStartDateTime();
			origEnd = end = activityFunction.getEndDateTime();
			origSupplier = supplier = activityFunction.getSupplier();
		}
	}
	
	/**
	 * Shared editor for all columns. editingColumn records which component getCellEditorValue must
	 * read. Every combo or button action ends the edit.
	 */
	private class Editor implements TableCellEditor, ActionListener {
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		private DXComboBox comboEditor = new DXComboBox();
		private int editingColumn;
		private NumberTextField numberTextField;
		private DateTimeField2 dateTimeField;
		/**
		 * Function choices: only active functions of the current partner, sorted by name.
		 */
		private DXDataObjectComboModel model;
		/**
		 * Supplier choices: the partner's leverandor rows where ikke_leverandor is true.
		 */
		private DXDataObjectComboModel supplierModel;
		private DXComboBox supplierCombo = new DXComboBox();
		private JButton btnSelectPersonell = new JButton("..");
		
		public Editor() {
			numberTextField = new NumberTextField(0l);
			numberTextField.setHorizontalAlignment(SwingConstants.RIGHT);
			dateTimeField = new DateTimeField2();
			model = new DXDataObjectComboModel();
			model.load(Function.class, "select * from funksjon where partner_id = ? and (funksjon.inaktiv is null or funksjon.inaktiv is false) order by navn",  Connection.getInstance().getPartner().getPartnerID());
			comboEditor.setModel(model);
			
			supplierModel = new DXDataObjectComboModel();
			supplierModel.load(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor is true", Connection.getInstance().getPartner().getPartnerID());
			supplierCombo.setModel(supplierModel);
			supplierCombo.addActionListener(this);
			
			comboEditor.setRenderer(new ComboRenderer());
			comboEditor.addActionListener(this);
			btnSelectPersonell.addActionListener(this);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			editingColumn = column;
			
			switch (column) {
				case 0: {
					// Rows before the last are saved rows. The blank row has no activityFunction,
					// so it must not reach entry.activityFunction.
					if (row < FunctionRequirementsDetailPanel.this.model.getRowCount()-1) {
						Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
						Function funksjon = entry.activityFunction.getFunksjon();
						comboEditor.setSelectedItem(funksjon);
					} else {
						comboEditor.setSelectedItem(null);
					}
					return comboEditor;
				}
	
				case 1: {
					numberTextField.setValue((Long)value);
					// Selecting the text is deferred so it runs after the table has installed the
					// field, letting typing replace the old count.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							numberTextField.selectAll();
						}
					});
					return numberTextField;
				}
				
				case 2:
				case 3: {
					dateTimeField.setDate((Date)value);
					return dateTimeField;
				}
				case 4: {
					if (row < FunctionRequirementsDetailPanel.this.model.getRowCount()-1) {
						Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
						supplierCombo.setSelectedItem(entry.supplier);
					} else {
						supplierCombo.setSelectedItem(null);
					}
					return supplierCombo;
				}
			}
			
			return btnSelectPersonell;
		}

		/**
		 * Column 5 yields null, which setValueAt ignores for that column.
		 */
		@Override
		public Object getCellEditorValue() {
			switch (editingColumn) {
				case 0:
					return comboEditor.getSelectedItem();

				case 1:
					return numberTextField.getValue();
				
				case 2:
				case 3:
					return dateTimeField.getDate();
					
				case 4:
					return supplierCombo.getSelectedItem();
			}
			
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i=0; i<listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			return true;
		}

		@Override
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i=0; i<listeners.size(); i++) {
				listeners.get(i).editingCanceled(event);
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

		/**
		 * The persons button opens PickPersonDialog for the editing row's ActivityFunction. A null
		 * selection adds nothing. Otherwise one aktivitet_person row is inserted per chosen
		 * person, using the function's stored from and to times, and ActivityPerson is reloaded so
		 * watchers refresh.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnSelectPersonell) {
				final Entry entry = FunctionRequirementsDetailPanel.this.model.get(FunctionRequirementsDetailPanel.this.table.getEditingRow());
				PickPersonDialog dialog = new PickPersonDialog(entry.activityFunction);
				dialog.display();
				final List<Person> persons = dialog.getSelectedPersons();
				if (persons != null) {
					new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til personell", new RunnableTask() {
						public void run() {
							try {
								for (int i=0; i<persons.size(); i++) {
									Person person = persons.get(i);
									Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, ?, ?)", person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid(), entry.activityFunction.getTilTid());
								}
								DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							} catch (DatabaseException e1) {
								GuiUtil.showError(e1);
							}
						}
					}, true);
				}
				
			}
			stopCellEditing();
		}
		
	}

	/**
	 * Column 1 shows "count (assigned)"; for example, a count of 4 with 2 persons assigned shows
	 * "4 (2)". Dates are drawn by a pane that copies this label's colours and opacity.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private DateTimeRendererPane dateTimeRendererPane = new DateTimeRendererPane();
		private JButton btnPersons = new JButton("..");

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			switch (column) {
				case 0:
					setHorizontalAlignment(SwingConstants.LEFT);
					// getValueAt never returns null for column 0: it returns either the prompt
					// text or the function's name.
					setText(value.toString());
					break;
					
				case 1: {
					setHorizontalAlignment(SwingConstants.RIGHT);
					Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
					setText(String.format("%s (%d)", value.toString(), entry.included));
					break;
				}
				
				case 2:
				case 3:
				default:
					if (value instanceof Date) {
						dateTimeRendererPane.setOpaque(isOpaque());
						dateTimeRendererPane.setBackground(getBackground());
						dateTimeRendererPane.setForeground(getForeground());
						dateTimeRendererPane.setDateTime((Date)value);
						return dateTimeRendererPane;
					}
					setText((String)value);
					break;
				// A switch jumps straight to a matching case whatever its position, so column 5
				// lands here and not in default. Saved rows show the button and the blank row
				// shows an empty label.
				case 5:
					return row < FunctionRequirementsDetailPanel.this.model.getRowCount()-1 ? btnPersons : this;
			}
			
			return this;
		}
		
		
	}
	
	private class ComboRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// A null value with a negative index is the closed combo with nothing selected, so it
			// shows the prompt. The first list entry is always labelled as the removal choice,
			// whatever its value.
			if (value == null && index < 0)
				setText("Velg funksjon");
			else if (index == 0)
				setText("Ta bort funksjon");
			
			return this;
		}
	}
	
	private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer {

		@Override
		public int getColumnCount() {
			return 6;
		}

		/**
		 * Saved rows are fully editable; the blank row only allows choosing a function in column
		 * 0.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return rowIndex < data.size()-1 || columnIndex == 0;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == 5)
				return;
			// On the blank row, a null or String value is ignored. A Function creates a new
			// requirement that is saved immediately.
			if (rowIndex == data.size()-1) {
				if (aValue == null || aValue instanceof String) {
					
				} else {
					final Entry entry = data.get(rowIndex);
					// Start defaults to the activity start. If saved rows already use the same
					// function, the start becomes the end of the last such row in list order; for
					// example, an existing 10:00–14:00 row for that function makes the new row
					// start at 14:00.
					Date start = activity.getStartDateTime();
					Function function = (Function)aValue;
					for (int i=0; i<data.size()-1; i++) {
						Entry dataEntry = data.get(i);
						if (dataEntry.function.equals(function)) {
							start = dataEntry.end;
						}
					}	
					final Date startDateTime = start;
					
					// The save runs off the Swing thread. Once it finishes, the refresh and the
					// appending of a new blank row are posted back to the Swing thread, followed
					// by a cache reload.
					new Thread(new Runnable() {
						public void run() {
							try {
								entry.function = (Function)aValue;
								entry.antall = 1;
								entry.start = startDateTime;
								entry.end = activity.getEndDateTime();
								entry.save();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										int index = data.indexOf(entry);
										fireTableRowsUpdated(index, index);
										entry.fireChange();
										data.add(new Entry());
										fireTableRowsInserted(data.size()-1, data.size()-1);
										updateTitle();
									}
								});
								EfestivalCache.getInstance().reloadActivityFunctionActivity();
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}).start();
					
				}
			} else {
				switch (columnIndex) {
					case 0:
						// A null function on a saved row removes the row at once and deletes its
						// ActivityFunction on a worker thread.
						if (aValue == null) {
							final Entry entry = data.remove(rowIndex);
							if (entry != null) {
								fireTableRowsDeleted(rowIndex, rowIndex);
								new Thread(new Runnable() {
									public void run() {
										try {
											entry.delete();
										} catch (DatabaseException e) {
											GuiUtil.showError(e);
										}
									}
								}).start();
							}
						} else if (aValue instanceof String) {
							updateTitle();
							final Entry entry = data.get(rowIndex);
							if (entry.activityFunction != null) {
								new Thread(new Runnable() {
									public void run() {
										try {
											if (Database.count("select count(*) from aktivitet_person where funksjon_id = ? and aktivitet_id = ?", entry.function.getId(), activity.getId()) > 0) {
												GuiUtil.showError("Det er personell knyttet til denne aktiviteten med denne funksjonen", "Kan ikke slette");
												return;
											}
											entry.activityFunction.delete();
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													int index = data.indexOf(entry);
													data.remove(index);
													fireTableRowsDeleted(index, index);
												}
											});
											EfestivalCache.getInstance().reloadActivityFunctionActivity();
										} catch (DatabaseException e) {
											GuiUtil.showError(e);
										}
									}
								}).start();
							} else {
								// An unsaved row has its changes cleared and announced before
								// removal, so isChanged no longer reports it.
								if (data.get(rowIndex).isChanged()) {
									data.get(rowIndex).clearChanges();
									data.get(rowIndex).fireChange();
								}
								fireTableRowsDeleted(rowIndex, rowIndex);
								data.remove(rowIndex);
							}
						} else {
							// Replacing the function on a saved row only sets the field; it is
							// written later by saveValues.
							data.get(rowIndex).function = (Function)aValue;
							fireTableRowsUpdated(rowIndex, rowIndex);
						}
						break;
						
					case 1: {
						final Entry entry = data.get(rowIndex);
						// NumberTextField supplies the value as a Long, which is unboxed into the
						// count.
						entry.antall = (Long)aValue;
						entry.fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					}
					
					case 2: {
						data.get(rowIndex).start = (Date)aValue;
						data.get(rowIndex).fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					}
					
					case 3: {
						data.get(rowIndex).end = (Date)aValue;
						data.get(rowIndex).fireChange();
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					}
					
					case 4: {
						data.get(rowIndex).supplier = (Supplier)aValue;
						fireTableRowsUpdated(rowIndex, rowIndex);
						break;
					}
						
				}
			}
		}

		/**
		 * A row without a function shows the prompt in column 0 and empty text elsewhere. Column
		 * 5, and any other column, has no value.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = get(rowIndex);
			if (entry.function == null) {
				return columnIndex == 0 ? "Velg funksjon" : "";
			} 

			switch (columnIndex) {
				case 0: return entry.function.getName();
				case 1: return (Long)entry.antall;
				case 2: return entry.start;
				case 3: return entry.end;
				case 4: return entry.supplier != null ? entry.supplier.getName() : "";
			}
			
			return null;
		}

		/**
		 * Removes every row whose ActivityFunction equals a removed object. The work is posted to
		 * the Swing thread before data is touched.
		 */
		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						ActivityFunction activityFunction = (ActivityFunction)objects.get(i);
						for (int j=0; j<data.size(); j++) {
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(activityFunction)) {
								Model.this.remove(entry);
							}
						}
					}
				}
			});
		}

		/**
		 * Inserts unknown ActivityFunctions before the trailing blank row with an assigned count
		 * of 0. Objects already present, such as a row this panel just saved, are skipped.
		 */
		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						ActivityFunction activityFunction = (ActivityFunction)objects.get(i);
						boolean found = false;
						for (int j=0; j<data.size(); j++) {
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(activityFunction)) {
								found = true;
							}
						}
						if (!found) {
							insert(data.size()-1, new Entry(activityFunction, 0));
						}
					}
				}
			});
		}

		/**
		 * Refreshes matching rows from the changed objects and redraws them. Unsaved edits on
		 * those rows are lost through Entry.update.
		 */
		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						ActivityFunction activityFunction = (ActivityFunction)objects.get(i);
						for (int j=0; j<data.size(); j++) {
							Entry entry = data.get(j);
							if (entry.activityFunction != null && entry.activityFunction.equals(activityFunction)) {
								entry.update(activityFunction);
								update(entry);
							}
						}
					}
				}
			});
		}
		
	}

	private void updateTitle() {
		window.updateTitle(this);
	}
	
	/**
	 * Imports person data onto saved rows and exports nothing.
	 */
	private class DragNDrop extends AbstractDragAndDrop {
		private DragNDrop() {
			super(new DataFlavor[0], new DataFlavor[]{EfestivalDataFlavors.PERSON_DATA_FLAVOR});
		}
		@Override
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			final Person person = (Person) object;
			int row = GuiUtil.getRowForY(table, location.y);
			if (row >= 0 && row < FunctionRequirementsDetailPanel.this.model.getRowCount()-1) {
				final Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
				
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til person", String.format("Legger til %s", person.getName()), new RunnableTask() {
					public void run() {
						try {
							List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person, activity);
							// An overlapping activity for the person only asks for confirmation;
							// answering no abandons the whole drop.
							if (overLapping != null && overLapping.size() > 0) {
								if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er opptatt i perioden. Vil du legge til likevel?", person.getName()), "Opptatt", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
									return;
							}
							// If the function requires qualification and the person lacks it, the
							// user must confirm, and the person is then given the function in
							// person_funksjon before being assigned.
							if (entry.function.mustHave() && Database.count("select count(*) from person_funksjon where person_id = ? and funksjon_id = ?", person.getId(), entry.function.getId()) == 0) {
								if (JOptionPane.showConfirmDialog(getDialog(), String.format("%s er innehar ikke funksjonen %s. Vil du fortsette likevel?", person.getName(), entry.function.getName()), "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
									return;
								}
								Database.execute("insert into person_funksjon (person_id, funksjon_id) values (?,?)", person.getId(), entry.activityFunction.getFunksjon().getId());
							}
							// The assignment is keyed by person, activity, function and the
							// function's from time, and it takes the function's to time.
							ActivityPerson activityPerson = DataObject.create(ActivityPerson.class, person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid());
							activityPerson.setTilTid(entry.activityFunction.getTilTid());
							activityPerson.setPerson(person);
							activityPerson.setAktivitet(entry.activityFunction.getAktivitet());
							activityPerson.setFunksjon(entry.activityFunction.getFunksjon());
							activityPerson.save();
							DatabaseWatcher.getInstance().reload(ActivityPerson.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
				return true;
			}
			return false;
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, final List list) {
			int row = GuiUtil.getRowForY(table, location.y);
			if (row >= 0 && row < FunctionRequirementsDetailPanel.this.model.getRowCount()-1) {
				final Entry entry = FunctionRequirementsDetailPanel.this.model.get(row);
				
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til personell", "Legger til person", new RunnableTask() {
					public void run() {
						try {
							for (int i=0; i<list.size(); i++) {
								Person person = (Person)list.get(i);
								setMessage(String.format("Legger til %s", person.getName()));
								ActivityPerson activityPerson = DataObject.create(ActivityPerson.class, person.getId(), entry.activityFunction.getAktivitet().getId(), entry.activityFunction.getFunksjon().getId(), entry.activityFunction.getFraTid());
								if (entry.function.mustHave() && Database.count("select count(*) from person_funksjon where person_id = ? and funksjon_id = ?", person.getId(), entry.function.getId()) == 0) {
									if (JOptionPane.showConfirmDialog(getDialog(), String.format("%s er innehar ikke funksjonen %s. Vil du fortsette likevel?", person.getName(), entry.function.getName()), "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
										continue;
									}
									Database.execute("insert into person_funksjon (person_id, funksjon_id) values (?,?)", person.getId(), entry.activityFunction.getFunksjon().getId());
								}
								activityPerson.setTilTid(entry.activityFunction.getTilTid());
								activityPerson.setPerson(person);
								activityPerson.setAktivitet(entry.activityFunction.getAktivitet());
								activityPerson.setFunksjon(entry.activityFunction.getFunksjon());
								activityPerson.save();

							}
							DatabaseWatcher.getInstance().reload(ActivityPerson.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
				return true;
			}
			return false;
		}

		/**
		 * Nothing is exported from this table, so a drag carries no data.
		 */
		@Override
		public Object drag(JComponent c, DataFlavor flavor) {
			return null;
		}
		
	}
}
