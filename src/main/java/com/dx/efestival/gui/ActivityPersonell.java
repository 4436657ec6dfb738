/*
 * Shows the people assigned to festival activities in a sortable, filterable table, for an order,
 * a show or a single activity. select loads the rows for the chosen object on a background thread
 * and hands them to the inner Model on the event thread. The Model, Renderer and Editor all shift
 * visible column numbers by the panel's type, so they can share one nine-column layout. Edits to
 * the last three columns and approve or reject actions save the row on a background thread and
 * then ask DatabaseWatcher to reload ActivityPerson objects. Cache events keep the table in step
 * with changes made elsewhere.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeRendererPane;
import com.dx.gui.NumberTextField;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ActivityPersonell extends JPanel implements DetailPage,
		EfestivalCacheListener, FocusListener, ListSelectionListener, ActionListener {
	private Model model;
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Number of visible columns: 7 for an Activity panel, 8 for a Show panel, 9 otherwise.
	 * Model.getColumnCount returns it.
	 */
	private int columnCount;
	/**
	 * Panel type given to the constructor. It decides how many leading columns are hidden, and so
	 * how far visible column numbers are shifted in the model, renderer and editor.
	 */
	private Class clazz;
	/**
	 * Object last passed to select. Cache events are matched against it.
	 */
	private DataObject object;
	private SearchAndSortTable table;
	/**
	 * Popup with the approve and reject actions. It is built on the first right-click and reused
	 * after that.
	 */
	private JPopupMenu menu;
	/**
	 * Status filter boxes read by CheckBoxFilter. Ticking any of them re-runs filtering through
	 * actionPerformed.
	 */
	private JCheckBox chkAccepted = new JCheckBox("Godtatt");
	private JCheckBox chkRejected = new JCheckBox("Avslått");
	private JCheckBox chkNoAnswer = new JCheckBox("Ikke svart");
	
	public ActivityPersonell(Class clazz) {
		this.clazz = clazz;
		
		model = new Model();
		// Hovering over the status column shows that row's reason. The view row is converted to
		// the model row before the lookup.
		table = new SearchAndSortTable(model) {
			@Override
			public String getToolTipText(MouseEvent event) {
				int column = GuiUtil.getColumnForX(this, event.getX());
				if (column == 0) {
					int row = GuiUtil.getRowForY(this, event.getY());
					
					return ActivityPersonell.this.model.get(getOrigRow(row)).getReason();
				}
				
				return null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(table);
		table.setRenderer(new Renderer());
		table.addFocusListener(this);
		
		int nextColumn = 0;
		// columnCount is set before createDefaultColumnsFromModel because the columns are created
		// from Model.getColumnCount, which returns this field.
		if (clazz == Activity.class) {
			columnCount = 7;
			
			table.createDefaultColumnsFromModel();
		} else if (clazz == Show.class) {
			columnCount = 8;
			
			table.createDefaultColumnsFromModel();
			table.configureColumn(1, "Aktivitet", 120);
			nextColumn = 1;
		} else {
			columnCount = 9;
			
			table.createDefaultColumnsFromModel();
			table.configureColumn(1, "Forestilling", 120);
			table.configureColumn(2, "Aktivitet", 120);		
			nextColumn = 2;
		}
		
		EfestivalCache.getInstance().addCacheListener(this);
		
		// The shared columns start after the type-specific ones. For a Show panel nextColumn is 1,
		// so Funksjon lands on column 2 and Honorar on column 7, giving eight columns.
		table.configureColumn(0, "", 20);
		table.configureColumn(nextColumn + 1, "Funksjon", 120);
		table.configureColumn(nextColumn + 2, "Fornavn", 120);
		table.configureColumn(nextColumn + 3, "Etternavn", 120);
		table.configureColumn(nextColumn + 4, "Fra", 120);
		table.configureColumn(nextColumn + 5, "Til", 120);
		table.configureColumn(nextColumn + 6, "Honorar", 80);
		
		setLayout(new BorderLayout());
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		
		table.getSelectionModel().addListSelectionListener(this);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The menu opens only when a row is already selected, so both actions always have
				// a row to act on.
				if (SwingUtilities.isRightMouseButton(e) && ActivityPersonell.this.table.getSelectedRow() >= 0) {
					if (menu == null) {
						menu = new JPopupMenu();
						
						menu.add(new ApproveAction(true));
						menu.add(new ApproveAction(false));						
					}
					
					menu.show(ActivityPersonell.this.table, e.getX(), e.getY());
				}
			}
		});
		
		table.addFilter(new CheckBoxFilter());
		
		table.setEditor(new Editor());
		
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(chkNoAnswer);
		toolbar.add(chkAccepted);
		toolbar.add(chkRejected);
		add(toolbar, BorderLayout.NORTH);
		
		chkAccepted.addActionListener(this);
		chkNoAnswer.addActionListener(this);
		chkRejected.addActionListener(this);
	}
	
	public boolean hasSelection() {
		return table.getSelectedRow() >= 0;
	}
	
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Personell";
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Stores the object and replaces the table contents with its people, queried by partner and by
	 * the matching order, show or activity id. An object of any other type loads nothing, and the
	 * previous rows stay.
	 */
	public void select(final DataObject object) {
		this.object = object;
		
		// Drops the model's registration for the previous selection before the load below
		// registers it again.
		DatabaseWatcher.getInstance().release(model);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// All three queries sort by order, show, activity and function, so rows for
					// the same activity sit next to each other.
					if (object instanceof Ordre) {
						List<ActivityPerson> list = DataObject.load(
								ActivityPerson.class, model, 
								ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", 
								Connection.getInstance().getPartner().getPartnerID(),
								((Ordre)object).getOrdreID());					
						model.setData(list);
					} else if (object instanceof Show) {
						List<ActivityPerson> list = DataObject.load(
								ActivityPerson.class, model, 
								ActivityPerson.DEFAULT_SQL + " and akt.frs_id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", 
								Connection.getInstance().getPartner().getPartnerID(),
								((Show)object).getShowID());					
						model.setData(list);
					} else if (object instanceof Activity) {
						List<ActivityPerson> list = DataObject.load(
								ActivityPerson.class, model, 
								ActivityPerson.DEFAULT_SQL + " and akt.id = ? order by akt.ordre_id, akt.frs_id, akt.id, fun.id", 
								Connection.getInstance().getPartner().getPartnerID(),
								((Activity)object).getId());					
						model.setData(list);
					}
				} catch (DatabaseException e) {
					// A failed load leaves the table unchanged and reports the error.
					GuiUtil.showError(e);
				}					
			}
		}).start();	
	}

	public void saveValues() throws DatabaseException {
		
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		
	}

	public void cleanup() {
		DatabaseWatcher.getInstance().release(model);
	}

	public void changed(DataObject object) {
		
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {
		
	}

	public void addChangeListener(ChangeListener listener) {
		
	}

	public void removeChangeListener(ChangeListener listener) {
		
	}
	
	/**
	 * Walks from the given node up through its parents and is true if any of them, itself
	 * included, equals the object. A null start or reaching past the root gives false.
	 */
	private boolean isInPath(ActivityTreeNode parent, Object object) {
		if (parent == null) {
			return false;
		}
		
		if (parent.equals(object)) {
			return true;
		}
		
		return isInPath(parent.getParent(), object);
	}

	public void added(Object parent, Object child) {
		// Matches when parent is the selected node or any of its descendants, so a person added
		// anywhere below the current selection appears here. The indexOf check keeps duplicates
		// out.
		if (parent instanceof ActivityTreeNode && isInPath((ActivityTreeNode) parent, this.object)) {
			if (child instanceof ActivityPerson) {
				if (model.indexOf((ActivityPerson) child) < 0) {
					model.add((ActivityPerson) child);
				}
			}			
		}
	}
	
	/**
	 * Unlike added, only a direct child of the selected object is matched here, not deeper
	 * descendants.
	 */
	public void removed(Object parent, Object child) {
		if (object != null && object.equals(parent)) {
			if (child instanceof ActivityPerson) {
				model.remove((ActivityPerson) child);
			}			
		}
	}
	
	public void changed(Object parent, Object child) {
		if (object != null && object.equals(parent)) {
			if (child instanceof ActivityPerson) {
				model.update((ActivityPerson) child);
			}			
		}
	}
	
	/**
	 * Describes the selected row, converted from view to model order.
	 */
	public String getDescription() {
		return model.get(table.getOrigSelectedRow()).toString();
	}
	
	/**
	 * Table model that keeps the full nine-column layout internally: status, show, activity,
	 * function, first name, last name, from, to and fee. It also receives the load notifications
	 * for the objects it holds, as a DataObjectContainer.
	 */
	private class Model extends DXAbstractTableModel<ActivityPerson> implements DataObjectContainer {		
		public int getColumnCount() {
			return columnCount;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the last three visible columns can be edited. In an Activity panel 7 - 3 = 4,
			// so columns 4, 5 and 6 (Fra, Til, Honorar) can be edited.
			return columnIndex >= getColumnCount() - 3;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Map the visible column onto the full column layout
			if (clazz == Show.class) {
				columnIndex ++;
			} else if (clazz == Activity.class) {
				columnIndex += 2;
			}
			
			// After the shift, 6 and 7 are the from and to times and anything above them is the
			// fee. Example: in an Activity panel visible column 4 becomes 6 and sets fraTid.
			if (columnIndex >= 6) {
				final ActivityPerson activityPerson = data.get(table.getOrigRow(rowIndex));
				
				switch (columnIndex) {
					case 6:
						activityPerson.setFraTid((Date) aValue);
						break;
						
					case 7:
						activityPerson.setTilTid((Date) aValue);
						break;
						
					default:
						activityPerson.setFee((Long) aValue);
						break;
				}
				
				// The save and reload run off the event thread. A failure is shown, but the value
				// already set on the object stays.
				new Thread(new Runnable() {
					public void run() {
						try {
							activityPerson.save();
							DatabaseWatcher.getInstance().reload(ActivityPerson.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}							
					}					
				}).start();
			}
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityPerson activityPerson = get(rowIndex);
			
			// Column 0 is status in every layout, so only the later columns are shifted.
			if (columnIndex > 0) {
				if (clazz == Show.class) {
					columnIndex ++;
				} else if (clazz == Activity.class) {
					columnIndex += 2;
				}
			}
			
			
			switch (columnIndex) {
				case 0:
					return activityPerson.getStatus();
					
				case 1:
					return activityPerson.getShowTitle();
					
				case 2:
					return (isSuppressed(rowIndex, columnIndex)) ?  "" : activityPerson.getAktivitet().getNavn();
					
				case 3:
					return (isSuppressed(rowIndex, columnIndex)) ?  "" : activityPerson.getFunksjon().getName();
					
				case 4:
					return activityPerson.getPerson().getFirstName();
					
				case 5:
					return activityPerson.getPerson().getLastName();
					
				case 6:
					return activityPerson.getFraTid();
					
				case 7:
					return activityPerson.getTilTid();
					
				default:
					return activityPerson.getFee();
			}
		}
		
		/**
		 * Returns true only on a row after the first, for col 0 or 1. For col 0 it is true when
		 * the previous row has the same activity. For col 1 it is true when the function and the
		 * activity both match.
		 */
		private boolean isSuppressed(int row, int col) {
			if (row == 0) {
				return false;
			}
			
			if (col > 1) {
				return false;
			}
			
			ActivityPerson prev = get(row - 1);
			ActivityPerson curr = get(row);
			
			switch (col) {
				// There is no break here, so a matching function falls through to the activity
				// check of case 0.
				case 1:
					if (!prev.getFunksjon().equals(curr.getFunksjon())) {
						return false;
					}
					
				case 0:
					if (prev.getAktivitet().equals(curr.getAktivitet())) {
						return true;
					}
					
					break;
			}
						
			return false;
		}

		/**
		 * Background loads call this, so clearing and refilling is posted to the event thread.
		 */
		public void setData(final List<ActivityPerson> list) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clear();
					addAll(list);
				}			
			});
		}

		/**
		 * Runs on the event thread. Objects the model does not hold are ignored.
		 */
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ActivityPerson activityPerson = (ActivityPerson) objects.get(i);
						
						if (data.contains(activityPerson)) {
							data.remove(activityPerson);
						}
					}					
				}				
			});
		}

		/**
		 * Runs on the event thread. Objects already held are skipped, so a repeated notification
		 * adds no duplicate row.
		 */
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ActivityPerson activityPerson = (ActivityPerson) objects.get(i);
						
						if (!data.contains(activityPerson)) {
							add(activityPerson);
						}
					}					
				}				
			});
		}

		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ActivityPerson activityPerson = (ActivityPerson) objects.get(i);
						
						int index = data.indexOf(activityPerson);
						if (index >= 0) {
							// The held instance is refreshed from the incoming one, and then its
							// row is updated in the model.
							data.get(index).update(activityPerson);
							
							update(activityPerson);
						}
					}					
				}				
			});
		}		
	}
	
	/**
	 * Draws the cells with the same column shift as the model. Fee and status cells are drawn
	 * specially, and dates go through a separate date-time pane.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private DateTimeRendererPane dateTimeRendererPane = new DateTimeRendererPane();
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (column > 0) {
				if (clazz == Show.class) {
					column ++;
				} else if (clazz == Activity.class) {
					column += 2;
				}
			}
			
			// Column 8 is the fee after the shift. A zero fee shows as an empty cell.
			if (column == 8) {
				if (((Long) value).longValue() == 0) {
					setText("");
				}
				
				setHorizontalAlignment(RIGHT);
			} else {
				setHorizontalAlignment(LEFT);
			}
			
			Component cmp = this;
			// Date values are drawn by the date-time pane, and the colours below are applied to
			// it.
			if (value instanceof Date) {
				cmp = dateTimeRendererPane;
				dateTimeRendererPane.setDateTime((Date) value);
			}
			
			// Status is shown as colour only: yellow for ubekreftet, green for ja, red for nei.
			// This colour is kept even when the row is selected.
			if (column == 0 && value != null) {
				setText("");
				
				ActivityPerson.Status status = (ActivityPerson.Status) value;
				
				switch (status) {
					case ubekreftet:
						setBackground(Color.yellow);
						break;
						
					case ja:
						setBackground(Color.green);
						break;
						
					case nei:
						setBackground(Color.red);
						break;
				}
			} else if (isSelected) {
				cmp.setBackground(table.getSelectionBackground());
				cmp.setForeground(table.getSelectionForeground());
			} else {
				cmp.setBackground(Color.white);
				cmp.setForeground(table.getForeground());
			}
			
			return cmp;
		}
	}

	/**
	 * Focus and selection changes refresh the shared action proxies. Selection changes do so only
	 * once the selection has settled.
	 */
	public void focusGained(FocusEvent e) {
		Proxies.getInstance().update();
	}

	public void focusLost(FocusEvent e) {
		Proxies.getInstance().update();
	}
	
	public boolean isFocused() {
		return table.hasFocus();
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			Proxies.getInstance().update();
		}
	}
	
	/**
	 * Popup action that sets the selected person's status to ja (approve) or nei (reject). Each
	 * instance listens to the table selection to keep its enabled state current.
	 */
	private class ApproveAction extends GenericAction implements ListSelectionListener {
		private boolean approve;
		
		private ApproveAction(boolean approve) {
			super(approve ? "Godta" : "Avslå", 
					approve ? "Godta deltakelse" : "Avslå deltakelse",
					approve ? ImageLoader.loadImageIcon("dx", "ok.png") : ImageLoader.loadImageIcon("dx", "error.png"));
			
			this.approve = approve;
			
			updateEnabled();
			
			table.getSelectionModel().addListSelectionListener(this);
		}
		
		/**
		 * Acts on the row selected when the action fires. The status change and save run on a
		 * background thread, followed by a reload of ActivityPerson objects.
		 */
		public void actionPerformed(ActionEvent e) {
			final ActivityPerson activityPerson = model.get(table.getOrigSelectedRow());
			
			new Thread(new Runnable() {
				public void run() {
					ActivityPerson.Status status = (approve) ? ActivityPerson.Status.ja : ActivityPerson.Status.nei; 
					activityPerson.setStatus(status);
					
					try {
						activityPerson.save();
						DatabaseWatcher.getInstance().reload(ActivityPerson.class);
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}				
			}).start();
		}
		
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				updateEnabled();
			}
		}
		
		/**
		 * Approve is enabled whenever a row is selected. Reject is enabled only when the selected
		 * row already has a status.
		 */
		private void updateEnabled() {
			setEnabled(false);
			
			if (table.getSelectedRow() >= 0) {
				ActivityPerson activityPerson = model.get(table.getOrigSelectedRow());
				
				if (activityPerson.getStatus() != null || approve) {
					setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * The database delete runs on the calling thread first. If it throws, the row stays in the
	 * table and the cache is not reloaded.
	 */
	public void deleteSelected() throws DatabaseException {
		final int row = table.getOrigSelectedRow();
		ActivityPerson activityPerson = model.get(row);
		activityPerson.delete();
		
        // The model row was captured before the delete, and the row is removed later on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
        	public void run() {
        		model.remove(row);
        	}
        });
        
        EfestivalCache.getInstance().reloadActivityPersons();
	}
	
	/**
	 * Each selected view row is converted to its model row, so the list holds the rows the user
	 * sees selected.
	 */
	public List<ActivityPerson> getSelected() {
		ArrayList<ActivityPerson> list = new ArrayList<ActivityPerson>();
		
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			list.add(model.get(table.getOrigRow(rows[i])));
		}
		
		return list;
	}
	
	/**
	 * Cell editor for the from, to and fee columns. A date-time field is used for the two times
	 * and a long-number field for the fee.
	 */
	private class Editor extends AbstractTableCellEditor {
		private DateTimeField2 dateTimeField = new DateTimeField2();
		private NumberTextField nbrField = new NumberTextField(NumberTextField.LONG_NUMBER);
		private int lastEditedColunm;
		
		private Editor() {
			nbrField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Map the visible column onto the full column layout
			if (clazz == Show.class) {
				column ++;
			} else if (clazz == Activity.class) {
				column += 2;
			}
			
			// Remembered so that getCellEditorValue reads from the same field that was handed out
			// for this edit.
			lastEditedColunm = column;
			
			ActivityPerson activityPerson = model.get(ActivityPersonell.this.table.getOrigRow(row));
			
			switch (column) {			
				case 6:
					dateTimeField.setDate(activityPerson.getFraTid());
					return dateTimeField;
					
				case 7:
					dateTimeField.setDate(activityPerson.getTilTid());
					return dateTimeField;
					
				// Only the fee column reaches this branch, because the model allows editing only
				// the last three columns.
				default:
					nbrField.setValue(activityPerson.getFee());
					// The select-all is posted so that it runs after the field is shown. Typing
					// then replaces the old fee.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							nbrField.selectAll();
						}					
					});
					return nbrField;
			}			
		}
		
		@Override
		public Object getCellEditorValue() {
			int column = lastEditedColunm;
			
			switch (column) {
				case 6:
				case 7:
					return dateTimeField.getDate();
					
				default:
					return nbrField.getValue();
			}			
		}
		
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}
		
		/**
		 * Starting an edit does not change the row selection.
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}
	}
	
	/**
	 * Called by the status check boxes to re-run filtering.
	 */
	public void actionPerformed(ActionEvent e) {
		table.updateFiltering();		
	}
	
	/**
	 * With no box ticked, every row passes. Otherwise a row passes if its status matches any
	 * ticked box. Example: with Godtatt and Avslått ticked, ja and nei rows pass, while ubekreftet
	 * rows and rows without a status are hidden.
	 */
	private class CheckBoxFilter implements TableSearchFilter {
		public boolean matches(int row, SearchAndSortTableModel model) {
			ActivityPerson activityPerson = ActivityPersonell.this.model.get(row);
			
			if (!chkAccepted.isSelected() && !chkNoAnswer.isSelected() && !chkRejected.isSelected()) {
				return true;
			}
			
			boolean match = false;
			if (chkAccepted.isSelected()) {
				match = match || activityPerson.getStatus() == ActivityPerson.Status.ja;
			}
			
			if (chkNoAnswer.isSelected()) {
				match = match || activityPerson.getStatus() == ActivityPerson.Status.ubekreftet;
			}
			
			if (chkRejected.isSelected()) {
				match = match || activityPerson.getStatus() == ActivityPerson.Status.nei;
			}
			
			return match;
		}		
	}
}
