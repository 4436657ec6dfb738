/*
 * Shows every room (Sal) in a three-column table (status icon, name, seat count) and holds edits
 * and additions in memory until save. Typed text goes from the Editor straight into
 * Model.setValueAt, which records it in a per-room ChangeEntry keyed by the Sal, and getValueAt
 * prefers those pending values over the Sal's own. Model.save copies each entry onto its Sal,
 * creates or saves it, then reloads the shared SectionInternalModel and SalCache. A room is
 * unnumbered when none of its versions has a section. Only unnumbered rooms can have their count
 * edited or be deleted, and a deletion reaches the database at once on a background thread rather
 * than waiting for save.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyInputTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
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
 * Keep track of rooms
 * @see com.dx.ebillett.models.Section
 * @see com.dx.ebillett.models.Sal
 * @see com.dx.ebillett.models.SalVersjon
 */
public class RoomPage extends BasicInfoPage {
	private ArrayList<Action> actions = new ArrayList<Action>();
	private Model model = new Model();
	/**
	 * Selecting a cell immediately starts editing it and focuses the editor, so moving with
	 * keyboard or mouse opens the cell for typing; for cells the model reports as not editable,
	 * editCellAt returns false and only the selection moves.
	 */
	private DXTable table = new DXTable(model){
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			if(editCellAt(rowIndex,columnIndex)){
				getEditorComponent().requestFocusInWindow();
			}
		}
	};
	/**
	 * Kept as a field so save and delete can end an edit in progress.
	 */
	private Editor editor;

	public RoomPage(){
		this(null);
	}

	public void cleanup() {
		// nothing to do
	}

	/**
	 * The model is registered through addChange so the page can track whether there are unsaved
	 * changes.
	 */
	protected RoomPage(BasicInfoBrowser browser) {
		super(browser);
		setLayout(new BorderLayout());
		add(new StripedScrollPane(table));
		table.configureColumn(0, "",20);
		table.configureColumn(1, "Navn", 200);
		table.configureColumn(2, "Antall", 120);
		table.setDefaultRenderer(Object.class, new Renderer());
		editor = new Editor();
		table.setDefaultEditor(Object.class, editor);
		addChange(model);
		actions.add(new AddAction());
		actions.add(new RemoveAction());
	}

	public List<Action> getActions(){
		return actions;
	}
	
	public String getName() {
		return "Rom/Saler";
	}
	
	public String getDescription() {
		return "Håndter rom og saler";
	}
	
	public void save() throws Exception {
		// Ending the edit first lets the table take the editor's final value through setValueAt
		// and remove the editor before the pending changes are written.
		if(table.isEditing()) {
			editor.stopCellEditing();
		}
		model.save();
	}
	
	public void select() {
		// Rows are loaded lazily, only while the table is empty, so later selections keep the
		// existing rows and their pending changes.
		if(model.data.size()==0){
			model.load();
		}
	}

	/*
	 * Model for the table
	 */
	private class Model extends AbstractTableModel implements ChangeListener,Change {
		/**
		 * Row index maps directly to a position in this list.
		 */
		private ArrayList<Sal> data = new ArrayList<Sal>();
		/**
		 * A room with no entry has no pending edit; the Sal itself is only modified when save
		 * calls ChangeEntry.update.
		 */
		private HashMap<Sal,ChangeEntry> changes = new HashMap<Sal, ChangeEntry>(); 
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Sal sal = data.get(rowIndex);
			// An entry is created on the first edit of a room, and the model listens to it so each
			// edit is passed on to the page's listeners.
			ChangeEntry changeEntry = changes.get(sal);
			if(changeEntry==null) {
				changeEntry = new ChangeEntry();
				changeEntry.addChangeListener(this);
				changes.put(sal, changeEntry);
			}
			if(columnIndex==1) {
				changeEntry.setName(aValue.toString(),sal);
			}else if(columnIndex==2){
				// Empty text counts as 0, an Integer from getCellEditorValue is used as is, and
				// any other text is parsed, e.g. "" gives 0 and "250" gives 250.
				changeEntry.setNumber(aValue.toString().length()==0?0:aValue instanceof Integer ? ((Integer)aValue).intValue() : Integer.parseInt(aValue.toString()), sal);
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.dx.gui.Change#cleanup()
		 */
		public void cleanup() {}

	
		public int getRowCount() {
			return data.size();
		}
	
		public int getColumnCount() {
			return 3;
		}
		
		/**
		 * Index-based form used by the renderer and RemoveAction.
		 */
		public boolean isUnumebered(int row) {
			return isUnnumbered(data.get(row));
		}
		
		/**
		 * A room counts as numbered as soon as any version has at least one section; a null
		 * version list, or versions whose section lists are null or empty, leave it unnumbered.
		 */
		private boolean isUnnumbered(Sal sal){
			List<SalVersjon> versjoner = SectionInternalModel.getInstance().getSalVersjoner(sal);
			if(versjoner!=null) {
				for(int i=0;i<versjoner.size();i++){
					List<Section> sections = SectionInternalModel.getInstance().getSections(versjoner.get(i));
					if(sections!=null && sections.size()>0) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Column 0 is never editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			/* edit name all the time, only edit number for unnumbered rooms */
			return columnIndex==0 ? false : columnIndex==1 || isUnnumbered(data.get(rowIndex));
		}

		/**
		 * New rooms are created and then given one SalVersjon row that references their id;
		 * existing rooms are saved. The changes map is not emptied here. The caches are reloaded
		 * afterwards so other views see the updated rooms.
		 */
		public void save() throws DatabaseException {
			Set<Sal> saler = changes.keySet();
			for(Iterator<Sal> iterator = saler.iterator() ; iterator.hasNext() ; ){
				Sal sal = iterator.next();
				ChangeEntry entry = changes.get(sal); 
				entry.update(sal);
				if(entry.newRoom){
					sal.create();
					// Relies on the id that create has just assigned, so it must follow
					// sal.create().
					DataObject.create(SalVersjon.class, new Object[]{Long.valueOf(sal.getId())});
				}else{
					sal.save();
				}
			}
			SectionInternalModel.getInstance().reloadSaler();
			SalCache.getInstance().reload();
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The renderer does not use this 1/0 value; it recomputes the status through
			// isUnumebered.
			if(columnIndex == 0){
				/* status */
				return isUnnumbered(data.get(rowIndex)) ? 1 : 0;
			}

			Sal sal = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(sal);
			// A pending value wins over the stored one; a null field in the entry means that
			// column is unchanged.
			if(changeEntry!=null) {
				if(columnIndex==1 && changeEntry.name != null) {
					return changeEntry.name;
				}else if(columnIndex == 2 && changeEntry.number != null){
					return changeEntry.number;
				}
			}
			if(columnIndex == 1){
				return sal.getName();
			}
			// Numbered rooms show one seat total per version, joined by slashes, e.g. versions
			// with 120 and 98 seats give "120/98".
			if(isUnnumbered(sal)){
				return sal.getAntall();
			}else{
				SectionInternalModel internalModel = SectionInternalModel.getInstance();
				List<SalVersjon> list = internalModel.getSalVersjoner(sal);
				StringBuffer buf = new StringBuffer();
				for(int i=0;i<list.size();i++){
					SalVersjon salVersjon = list.get(i);
					buf.append(internalModel.getSeats(salVersjon).size());
					if(i<list.size()-1){
						buf.append("/");
					}
				}
				return buf.toString();
			}
		}
	
		/**
		 * Appends without clearing, which is why select only calls it on an empty table.
		 */
		public void load(){
			data.addAll(SectionInternalModel.getInstance().getSals());
			fireTableRowsInserted(0,data.size()-1);
		}
	
		/* (non-Javadoc)
		 * @see com.dx.gui.ChangeListener#change(com.dx.gui.Change)
		 */
		public void change(Change change) {
			// Relays a change in any ChangeEntry to the model's own listeners.
			fireChange();
		}
	
		public boolean isChanged() {
			for(Iterator<ChangeEntry> iterator=changes.values().iterator() ;iterator.hasNext() ;) {
				if(iterator.next().isChanged()){
					return true;
				}
			}
			return false;
		}
	
		/**
		 * Detaches from each entry before dropping it so discarded entries no longer forward
		 * events.
		 */
		public void clearChanges() {
			for(Iterator<ChangeEntry> iterator=changes.values().iterator() ;iterator.hasNext() ;) {
				ChangeEntry changeEntry = iterator.next();
				changeEntry.removeChangeListener(this);
			}
			changes.clear();
			fireChange();
		}
		
		private void fireChange(){
			for(int i=0;i<listeners.size();i++){
				listeners.get(i).change(this);
			}
		}
	
		public void addChangeListener(ChangeListener listener) {
			listeners.add(listener);
		}
	
		public void removeChangeListener(ChangeListener listener) {
			listeners.remove(listener);
		}

		/**
		 * Ends any edit first, because the editor writes to its stored row index, which would
		 * point at a different room once rows shift.
		 */
		public void delete(int row){
			if(table.getEditingRow()>=0){
				editor.stopCellEditing();
			}
			final Sal sal = data.get(row);
			// Numbered rooms are left untouched.
			if(isUnnumbered(sal)){
				data.remove(row);
				fireTableRowsDeleted(row,row);
				// Pending edits for the deleted room are dropped, and listeners are told because
				// isChanged may now give a different answer.
				if(changes.containsKey(sal)){
					changes.remove(sal);
					fireChange();
				}
				// The row is removed from the table right away, independent of save; the thread
				// deletes the room's salversjon rows, then the Sal, then reloads the room cache,
				// and a failure is only reported through GuiUtil.showError.
				new Thread(new Runnable(){

					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run() {
						try {
							Database.execute("delete from salversjon where sal_id = ?", new Object[]{new Long(sal.getId())});
							sal.delete();
							SectionInternalModel.getInstance().reloadSaler();
						}catch(DatabaseException e){
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		
		/**
		 * RemoveAction skips its confirmation for rooms that exist only in memory.
		 */
		public boolean isNewlyCreated(int row){
			Sal sal = data.get(row);
			ChangeEntry entry = changes.get(sal);
			return entry!=null && entry.newRoom;
		}

		/**
		 * The entry is flagged newRoom before any typing, so the page sees a change and save will
		 * create the room. Selecting column 1 then opens the name for editing through the table's
		 * changeSelection override.
		 */
		public void add(Sal sal){
			ChangeEntry changeEntry = new ChangeEntry();
			changeEntry.addChangeListener(this);
			changeEntry.newRoom = true;
			changes.put(sal, changeEntry);
			data.add(sal);
			int index = data.size()-1;
			fireTableRowsInserted(index,index);
			table.changeSelection(index, 1, false, false);
		}
	}
	
	public class AddAction extends GenericAction {
		public AddAction(){
			super("Ny","Legg til rom/sal", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			Sal sal = new Sal();
			model.add(sal);
		}
	}
	
	/**
	 * Starts disabled and is enabled only while a single unnumbered row is selected, tracked
	 * through table selection events.
	 */
	public class RemoveAction extends GenericAction implements ListSelectionListener {
		public RemoveAction(){
			super("Slett", "Slett rom/sal", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Short-circuits, so the confirmation dialog only appears for rooms that already exist
			// in the database.
			if(model.isNewlyCreated(table.getSelectedRow())
			|| JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig slette "+model.getValueAt(table.getSelectedRow(), 1)+"? Dette kan ikke angres!","Slette?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION
			){
				model.delete(table.getSelectedRow());
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Skips the intermediate events fired while a selection is still being dragged.
			if(!e.getValueIsAdjusting()){
				setEnabled(table.getSelectedRow() >= 0 && model.isUnumebered(table.getSelectedRow()));
			}
		}
	}
	
	/*
	 * Renderer
	 */
	private class Renderer extends DefaultTableCellRenderer {
		/* (non-Javadoc)
		 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass sets the text and the selection colours; the lines below only adjust
			// icon and alignment.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if(column == 0){
				setHorizontalAlignment(SwingConstants.CENTER);
				// Numbered rooms show number.png and unnumbered ones a blank 14x14 icon; the text
				// is cleared so the 1/0 status value is not shown.
				setIcon(model.isUnumebered(row) ? GuiUtil.createEmptyIcon(14, 14) : ImageLoader.loadImageIcon("dx","number.png"));
				setText("");
			}else{
				// The same renderer component is reused for every cell, so the icon set for column
				// 0 must be cleared here.
				setIcon(null);
				setHorizontalAlignment(column==1 ? SwingConstants.LEFT : SwingConstants.RIGHT);
			}
			
			return this;
		}
	}

	/**
	 * One text field acts as the editor for every editable cell and remembers which cell it is
	 * editing.
	 */
	private class Editor extends VerifyInputTextField implements TableCellEditor {
		private int editingColumn;
		private int editingRow;
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		
		public Editor(){
			// Each document change is written to the model at once, so pending changes and the
			// page's change state follow every keystroke, not just the end of editing.
			getDocument().addDocumentListener(new DocumentChangeAdapter(){
				/* (non-Javadoc)
				 * @see com.dx.gui.DocumentChangeAdapter#documentChanged(javax.swing.event.DocumentEvent)
				 */
				public void documentChanged(DocumentEvent e) {
					model.setValueAt(getText(), editingRow, editingColumn);
				}
			});
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			setHorizontalAlignment(column==1 ? SwingConstants.LEFT : SwingConstants.RIGHT);
			editingColumn = column;
			editingRow = row;
			// Row and column are set before setText because setText fires the document listener,
			// which writes to the model at those coordinates.
			setText(value != null ? value.toString() : "" );
			// Deferred so it runs after the field is installed and focused, letting typing replace
			// the old value.
			SwingUtilities.invokeLater(new Runnable(){
				/* (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					selectAll();
				}
			});
			return this;
		}

		/* (non-Javadoc)
		 * @see com.dx.gui.VerifyInputTextField#willAccept(java.lang.String)
		 */
		protected boolean willAccept(String text) {
			// Names are limited to 20 characters, and counts must parse as an int, so an empty
			// string is refused by Integer.valueOf.
			switch(editingColumn) {
			case 1:
				return text.length()<=20;
			case 2:
				try {
					Integer.valueOf(text);
					return true;
				}catch(NumberFormatException e){
					return false;
				}
			default:
				return true;
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			String text = getText();
			switch(editingColumn) {
			case 1:
				return text;
			case 2:
				// Empty text becomes 0, matching setValueAt.
				return text.length()==0 ? 0 : Integer.valueOf(text);
			}
			return "";
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#stopCellEditing()
		 */
		public boolean stopCellEditing() {
			// No check is made here; it always reports success and notifies the listeners,
			// normally the table, which then reads getCellEditorValue.
			ChangeEvent event = new ChangeEvent(this);
			for(int i=0;i<listeners.size();i++) {
				listeners.get(i).editingStopped(event);
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#cancelCellEditing()
		 */
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for(int i=0;i<listeners.size();i++) {
				listeners.get(i).editingCanceled(event);
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);

		}
	}

	/*
	 * ChangeEntry
	 */
	private class ChangeEntry extends AbstractChange {
		/**
		 * For both values, null means unchanged from the stored Sal.
		 */
		private Integer number;
		private String name;
		private boolean newRoom = false;
		
		public boolean isChanged() {
			// A new room counts as changed even before any value is typed.
			return newRoom || number != null || name != null;
		}
		
		public void setName(String name, Sal sal){
			// If the typed name equals the stored one, it is stored as null so that typing back to
			// the original leaves no change. Example: a room named "A" edited to "AB" gives "AB",
			// and back to "A" gives null. For new rooms every value is kept.
			this.name = newRoom || !Util.equals(sal.getName(), name) ? name : null;
			fireChange();
		}
		
		public void setNumber(int number, Sal sal){
			// Same rule for the count: 120 typed over a stored 120 gives null unless the room is
			// new.
			this.number = newRoom || number != sal.getAntall() ? new Integer(number) : null;
			fireChange();
		}
		
		/**
		 * Only fields that differ are copied onto the Sal.
		 */
		public void update(Sal sal) {
			if(number!=null) {
				sal.setAntall(number.intValue());
			}
			if(name != null) {
				sal.setName(name);
			}
		}

		public void clearChanges() {
			// Resets the entry to the unchanged state, including the newRoom flag.
			newRoom = false;
			number = null;
			name = null;
		}
	}
}
