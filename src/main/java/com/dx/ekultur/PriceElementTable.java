/*
 * Editable Swing table of price elements whose inner model keeps three things: the live list, a
 * map from row index to a pre-edit snapshot of each edited row, and a list of deleted elements.
 * Each edit passes from the shared Editor into Model.setValueAt. That method updates the live
 * element, records or drops its snapshot, and calls fireChanged so every registered listener is
 * told. The row after the last element is a blank entry row, where typing a name appends a new
 * element, and the last column holds a delete button. getChanges and getRemoved report the tracked
 * rows until clearChanges empties both.
 */
package com.dx.ekultur;

import com.dx.common.ImageLoader;
import com.dx.ebillett.models.PriceElement;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.VerifyNumberTextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class PriceElementTable extends DXTable implements Change {
  private Model model;
  private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

  private Editor editor;

  public PriceElementTable() {
    model = new Model();
    
    super.setModel(model);
    
    configureColumn(0, "Navn/beskrivelse", 200);
    configureColumn(1, "Timepris", 80);
    configureColumn(2, "Dagpris", 80);
    configureColumn(3, "Fast pris", 80);
    configureColumn(4, "", 20);
    
    editor = new Editor();
    super.setEditor(editor);
  }
  
  public void load(List<PriceElement> data) {
    // Editing is cancelled first so that an editor still open on an old row cannot write its value
    // into the newly loaded data.
    editor.cancelCellEditing();
    model.load(data);
  }
  
  public List<PriceElement> getData() {
    // The model's live list is returned as is, not a copy.
    return model.data;
  }
  
  @Override
  public boolean isChanged() {
    return model.isChanged();
  }
  
  @Override
  public void clearChanges() {
    model.clearChanged();
  }
  
  @Override
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }
  
  @Override
  public void removeChangeListener(ChangeListener listener) {
    listeners.remove(listener);
  }
  
  @Override
  public void cleanup() {}
  
  public void fireChanged() {
    // Called by the model after each accepted edit or deletion, and walks the listeners by index
    // in the order they were added.
    for (int i=0; i<listeners.size(); i++) {
      ChangeListener changeListener = listeners.get(i);
      changeListener.change(this);
    }
  }

  public void clear() {
    model.clear();
    editor.cancelCellEditing();
  }

  public List<PriceElement> getChanges() {
    // Each entry yields the live edited element, not its snapshot, and newly appended rows are
    // included. The order follows the HashMap's key iteration, not row order.
    ArrayList<PriceElement> elements =  new ArrayList<PriceElement>();
    Set<Integer> keys = model.changes.keySet();
    Iterator<Integer> integerIterator = keys.iterator();
    while(integerIterator.hasNext()) {
      Integer key = integerIterator.next();
      elements.add(model.data.get(key));
    }
    return elements;
  }

  public List<PriceElement> getRemoved() {
    // A copy, so the caller can keep it after clearChanges empties the model's list.
    return new ArrayList<PriceElement>(model.removed);
  }

  private class Model extends AbstractTableModel {
    private ArrayList<PriceElement> data = new ArrayList<PriceElement>();
    /**
     * Keyed by current row index. The value is a copy taken before the row's first edit, or
     * newRowSnapshot for a row appended since the last clearChanged. Keys move down when a row
     * above them is deleted.
     */
    private HashMap<Integer, PriceElement> changes = new HashMap<Integer, PriceElement>();
    private ArrayList<PriceElement> removed = new ArrayList<PriceElement>();
    /**
     * Shared marker for new rows, recognised by identity. Being a blank element, it is also the
     * baseline for the change test on those rows.
     */
    private final PriceElement newRowSnapshot = new PriceElement();
    
    @Override
    public int getRowCount() {
      // One blank entry row follows the data, and at least ten rows are shown: 3 elements give 10
      // rows, 12 give 13.
      return Math.max(data.size()+1, 10);
    }
    
    public void load(List<PriceElement> data) {
      // Old rows are removed and announced before the new ones are inserted, each with one event.
      // The changes map and removed list are left as they are.
      if (this.data.size() > 0) {
        int size = this.data.size();
        this.data.clear();
        fireTableRowsDeleted(0, size-1);
      }

      this.data.addAll(data);
      if (this.data.size() > 0) {
        fireTableRowsInserted(0, data.size()-1);
      }
    }
    
    public boolean isChanged() {
      return changes.size() > 0 || removed.size()> 0;
    }

    @Override
    public int getColumnCount() {
      return 5;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Leaving the entry row's name blank does nothing, so no empty element is appended.
      if (rowIndex == data.size() && columnIndex == 0 && ((String)aValue).trim().length() == 0)
        return;
      
      // Column 4 is reached when the delete button stops editing; the value that arrives then is
      // not read.
      if (columnIndex == 4) {
        PriceElement priceElement = data.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);

        // A row created since the last save is dropped from changes instead of being recorded in
        // removed, so an element created and deleted before saving is never reported as removed.
        if (changes.remove(rowIndex) != newRowSnapshot) {
          removed.add(priceElement);
        }

        HashMap<Integer, PriceElement> tmpMap = new HashMap<Integer, PriceElement>();
        // data has already shrunk, so data.size()+1 is the old row count. Keys below the deleted
        // row stay put and keys above move down one: deleting row 1 with changes at 0, 2 and 3
        // leaves changes at 0, 1 and 2. The deleted row's own key was removed above, so it is not
        // carried over.
        for (int i = 0; i < data.size() + 1; i++) {
          PriceElement result = changes.get(i);
          int newRow = i < rowIndex ? i : i - 1;
          if (result != null) {
            tmpMap.put(newRow, result);
          }
        }
        changes = tmpMap;
      } else {
        PriceElement priceElement;
        // An existing row is snapshotted only on its first edit, so later edits are still compared
        // with its state before any of them.
        if (rowIndex < data.size()) {
          priceElement = data.get(rowIndex);
          PriceElement element = changes.get(rowIndex);
          if (element == null) {
            element = new PriceElement(priceElement);
            changes.put(rowIndex, element);
          }
        } else {
          // Only the blank entry row reaches here, since isCellEditable allows no other row at or
          // past data.size().
          priceElement = new PriceElement();
          data.add(priceElement);
          fireTableRowsInserted(data.size()-1, data.size()-1);
          changes.put(rowIndex, newRowSnapshot);
        }
  
        PriceElement changed = changes.get(rowIndex);
        if (changed == null) {
          changed = new PriceElement(priceElement);
        }
  
        switch (columnIndex) {
          case 0:
            priceElement.setName((String) aValue);
            break;
          case 1:
            priceElement.setHourPrice(((Number)aValue).floatValue());
            break;
          case 2:
            priceElement.setDayPrice(((Number)aValue).floatValue());
            break;
          case 3:
            priceElement.setFixedPrice(((Number)aValue).floatValue());
            break;
        }
  
        // When the element matches its snapshot again, for example after the old price is typed
        // back, the row stops counting as changed.
        if (!changed.isChanged(priceElement)) {
          changes.remove(rowIndex);
        }
      }
      // Listeners hear about every edit that got past the blank-name check and every deletion,
      // even an edit that left the row as it was.
      fireChanged();
    }
    
    /**
     * Makes the current rows the baseline: later edits take fresh snapshots, and rows appended
     * earlier now count as existing ones.
     */
    public void clearChanged() {
      changes.clear();
      removed.clear();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Every column of a real row is editable, the delete column included; on the entry row only
      // the name is.
      return rowIndex < data.size() || (rowIndex == data.size() && columnIndex == 0);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Rows past the data, meaning the entry row and the padding up to ten, have no values.
      if (rowIndex >= data.size())
        return null;  
      
      PriceElement priceElement = data.get(rowIndex);
      
      switch(columnIndex) {
        case 0:return priceElement.getName();
        case 1:return priceElement.getHourPrice();
        case 2:return priceElement.getDayPrice();
        case 3:return priceElement.getFixedPrice();
      }
      // Column 4 has no value of its own.
      return "";
    }

    public void clear() {
      int size = data.size();
      if (size > 0) {
        data.clear();
        fireTableRowsDeleted(0, size - 1);
      }
      // The removed list is not emptied here, unlike in clearChanged.
      changes.clear();
      data.clear();
    }
  }
  
  /**
   * One editor serves every column: getTableCellEditorComponent records the column, and run and
   * getCellEditorValue branch on it, so one cell is edited at a time.
   */
  private class Editor extends AbstractTableCellEditor implements Runnable, ActionListener {
    private JTextField txtName = new JTextField();
    private VerifyNumberTextField txtPrice = new VerifyNumberTextField();
    private JButton btnDelete = new JButton(ImageLoader.loadImageIcon("dx", "error.png"));
    private int column;
    
    private Editor() {
      txtPrice.setHorizontalAlignment(JTextField.RIGHT);
      txtPrice.setAllowFloating(true);
      
      btnDelete.addActionListener(this);
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      this.column = column;
      // Selecting the text is deferred to the event queue so it happens after the table has
      // installed the component, letting typing replace the whole value.
      SwingUtilities.invokeLater(this);
      
      switch(column) {
        case 0: 
          txtName.setText(value == null ? "" : (String)value);
          return txtName;
        case 1:
        case 2:
        case 3:
          // An empty price cell starts at 0.
          txtPrice.setValue(value == null ? 0 : (Number)value);
          return txtPrice;
      }
      
      // Column 4 is edited with the delete button. Clicking it calls stopCellEditing, which passes
      // getCellEditorValue's null to the model's delete branch.
      return btnDelete;
    }
    
    @Override
    public void run() {
      switch (column) {
        case 0:
          txtName.selectAll();
          break;
        case 1:
        case 2:
        case 3:
          txtPrice.selectAll();
          break; 
      }
    }
    
    @Override
    public Object getCellEditorValue(){
      switch (column) {
        case 0: return txtName.getText();
        case 1:
        case 2:
        case 3: return txtPrice.getValue(); 
      }
      return null;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
      // Any event, a single click included, starts editing.
      return true;
    }
    
    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
      // Starting an edit leaves the table's row selection as it is.
      return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  }
}
