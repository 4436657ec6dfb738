/*
 * Shows the connected partner's show types in an editable two-column table of name and short name,
 * and writes edits when asked to save. Rows load from the eb_arrangements_type table on a worker
 * thread the first time the page is selected. Edits do not touch the row objects at first: the
 * Model keeps a pending change per row, shows its values in place of the stored ones, and on save
 * writes them, creating new rows and updating old ones. Removing a row deletes it from the
 * database at once, while a new row is only created on save. The Model tells its change listeners
 * whenever pending edits change.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.ShowType;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public class ShowTypePage extends BasicInfoPage
{
    private DXTable table = new DXTable();
    private Model model;
    private ArrayList<Action> actions = new ArrayList<Action>();
    
    /**
     * Registers the given listener on the model, so the page owner hears of every change to the
     * pending edits.
     */
    public ShowTypePage(ChangeListener listener)
    {
        super(listener);
        setLayout(new BorderLayout());
        model = new Model();
        table.setModel(model);
        table.configureColumn(0, "Navn", 120);
        table.configureColumn(1, "Kortnavn", 80);
        table.setEditor(new Editor());
        add(new StripedScrollPane(table));
        actions.add(new AddAction());
        actions.add(new RemoveAction());
        model.addChangeListener(listener);
    }

    /**
     * True when any pending change is new or has a name or short name set.
     */
    public boolean isChanged()
    {
        return model.isChanged();
    }
    
    public List<Action> getActions()
    {
        return actions;
    }
    
    public ShowTypePage()
    {
    }
    
    public String getName()
    {
        return "Arrangementstyper";
    }

    public String getDescription()
    {
        return "Arrangementstyper";
    }

    public void save() throws Exception
    {
        model.save();
    }

    public void select()
    {
        // Loads only once. While the table still has rows, or a load is running, later calls do
        // not reload.
        if (model.getRowCount() == 0 && !model.loading)
        {
            model.loading = true;
            model.load();
        }
    }

    /**
     * Keeps the rows in data and the pending edits in changes, keyed by ShowType; a row with no
     * entry shows its stored values. The model listens to the ShowTypeChange objects it creates
     * and passes their events on to its own listeners.
     */
    private class Model extends DXAbstractTableModel<ShowType> implements ChangeListener, Change
    {
        private HashMap<ShowType, ShowTypeChange> changes = new HashMap<ShowType, ShowTypeChange>();
        private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
        /**
         * Set before a load starts and cleared when it ends, so select() does not start a second
         * load.
         */
        private boolean loading = false;

        public int getColumnCount()
        {
            return 2;
        }

        public void cleanup()
        {
        }

        /**
         * A pending change is shown in place of the stored values, even a field that is still
         * null. A newly added row therefore shows blank cells until it is edited.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ShowType showType = data.get(rowIndex);
            ShowTypeChange change = changes.get(showType);
            if (change != null)
            {
                switch (columnIndex)
                {
                    case 0:
                        return change.name;
                    case 1:
                        return change.shortName;
                    default:
                        return null;
                }
            }

            // Any column other than 0 reads as the short name.
            switch (columnIndex)
            {
                case 0:
                    return showType.getName();
                default:
                    return showType.getShortName();
            }
        }

        public void remove(int row)
        {
            // The row is read before super.remove so that its pending change can be dropped too,
            // which keeps the removed row out of save.
            ShowType showType = get(row);
            super.remove(row);
            changes.remove(showType);
        }

        /**
         * A new row gets a change marked isNew, so save() creates it instead of updating it. The
         * new last row is selected and the listeners are told. Returns the new row's index, for
         * example 3 when there were three rows before.
         */
        public int add(ShowType value)
        {
            ShowTypeChange change = new ShowTypeChange();
            change.addChangeListener(this);
            change.isNew = true;
            changes.put(value, change);
            super.add(value);
            table.getSelectionModel().setSelectionInterval(data.size() - 1, data.size() - 1);
            fireChange();
            return data.size() - 1;        
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        /**
         * Each edit records both fields: the edited one from the value, and the other from the
         * pending change or, without one, from the stored object. If the pair then equals the
         * stored values, the pending change is dropped, so typing a name back to its old text
         * leaves nothing to save.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            ShowType showType = data.get(rowIndex);
            ShowTypeChange change = changes.get(showType);
            if (change == null)
            {
                change = new ShowTypeChange();
                changes.put(showType, change);
            }

            switch (columnIndex)
            {
                case 0:
                    change.setName((String) aValue);
                    change.setShortName(change.shortName != null ? change.shortName : showType.getShortName());
                    break;
                default:
                    change.setShortName((String) aValue);
                    change.setName(change.name != null ? change.name : showType.getName());                    
                    break;
            }

            if (!change.isChanged(showType))
            {
                changes.remove(showType);
                change.removeChangeListeners();
            }
            fireChange();
        }

        /**
         * Queries the partner's rows on a worker thread and adds them on the event thread. On a
         * database error the error is shown, the table stays empty and loading is cleared, so a
         * later select() tries again.
         */
        public void load()
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        final List<ShowType> list = DataObject.load(ShowType.class,
                                "select * from eb_arrangements_type where partner_id = ?",
                                Connection.getInstance().getPartner().getPartnerID());

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                loading = false;
                                addAll(list);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        loading = false;
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        /**
         * Called when a ShowTypeChange this model listens to is edited; it passes the event on to
         * the model's listeners.
         */
        public void change(Change change)
        {
            fireChange();
        }

        /**
         * True when any pending change reports itself changed; an empty map means there is nothing
         * to save.
         */
        public boolean isChanged()
        {
            if (changes.size() > 0)
            {
                Collection<ShowTypeChange> changes = this.changes.values();
                for (Iterator<ShowTypeChange> iterator = changes.iterator(); iterator.hasNext();)
                {
                    ShowTypeChange change = iterator.next();
                    if (change.isChanged())
                        return true;
                }
            }
            return false;
        }

        public void clearChanges()
        {
            changes.clear();
        }

        public void fireChange()
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).change(this);
        }

        public void addChangeListener(ChangeListener listener)
        {
            listeners.add(listener);
        }

        public void removeChangeListener(ChangeListener listener)
        {
            listeners.remove(listener);
        }

        /**
         * Writes each pending change into its ShowType, then creates new rows and saves existing
         * ones. The map is cleared only when every entry succeeds. If one fails, the error is
         * shown and all entries stay pending, including those already written. Created rows have
         * isNew cleared, so a later save updates them instead of creating them again.
         */
        public void save()
        {
            Set<Map.Entry<ShowType, ShowTypeChange>> entries = changes.entrySet();
            try
            {
                for (Iterator<Map.Entry<ShowType, ShowTypeChange>> iterator = entries.iterator(); iterator.hasNext();)
                {
                    Map.Entry<ShowType, ShowTypeChange> entry = iterator.next();
                    ShowType showType = entry.getKey();
                    ShowTypeChange change = entry.getValue();
                    change.update(showType);
                    if (change.isNew)
                    {
                        showType.create();
                        change.isNew = false;
                    }
                    else
                        showType.save();
                }
                changes.clear();
                fireChange();
            }
            catch (DatabaseException e)
            {
                GuiUtil.showError(e);
            }
        }
    }

    /**
     * Plain text editor for both columns. Stopping always succeeds and tells the listeners, after
     * which JTable reads getCellEditorValue and passes the value to setValueAt.
     */
    private class Editor implements TableCellEditor
    {
        private JTextField textField = new JTextField();
        private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // A null cell value starts an empty field; a non-null value must be a String.
            textField.setText(value != null ? (String) value : "");
            return textField;
        }

        public Object getCellEditorValue()
        {
            return textField.getText();
        }

        public boolean isCellEditable(EventObject anEvent)
        {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent)
        {
            return true;
        }

        public boolean stopCellEditing()
        {
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
            {
                CellEditorListener listener = listeners.get(i);
                listener.editingStopped(event);
            }
            return true;
        }

        public void cancelCellEditing()
        {
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++)
            {
                CellEditorListener listener = listeners.get(i);
                listener.editingCanceled(event);
            }
        }

        public void addCellEditorListener(CellEditorListener l)
        {
            listeners.add(l);
        }

        public void removeCellEditorListener(CellEditorListener l)
        {
            listeners.remove(l);
        }
    }

    /**
     * Pending edit for one row: a null field means that field has no new value, and isNew marks a
     * row that save() must create.
     */
    private class ShowTypeChange extends AbstractChange
    {
        private String name;
        private String shortName;
        private boolean isNew = false;

        public boolean isChanged()
        {            
            return isNew || name != null || shortName != null;
        }

        /**
         * Compares the pending values with the stored ones; setValueAt uses this to drop edits
         * that bring a row back to its stored text.
         */
        public boolean isChanged(ShowType showType)
        {
            return !Util.equals(name, showType.getName()) || !Util.equals(shortName, showType.getShortName());            
        }
        
        public void clearChanges()
        {
            isNew = false;
            name = null;
            shortName = null;
        }

        public void setName(String name)
        {
            this.name = name;
            fireChange();
        }

        /**
         * Copies only non-null fields, so a field that was never edited keeps its stored value.
         */
        public void update(ShowType showType)
        {
            if (name != null)
                showType.setName(name);
            if (shortName != null)
                showType.setShortName(shortName);
        }
        
        public void setShortName(String shortName)
        {
            this.shortName = shortName;
            fireChange();
        }
    }
    
    /**
     * Adds an empty ShowType, which is created in the database only when the page saves.
     */
    private class AddAction extends GenericAction
    {
        public AddAction()
        {
            super("Ny arrangementstype", "Legg til ny arrangementstype", ImageLoader.loadImageIcon("dx", "add.png"));            
        }
        
        public void actionPerformed(ActionEvent e)
        {
            final ShowType showType = new ShowType();
            model.add(showType);
        }
    }
    
    /**
     * Enabled only while a table row is selected, following the table's selection events.
     */
    private class RemoveAction extends GenericAction implements ListSelectionListener
    {
        private RemoveAction()
        {
            super("Fjern arrangementstype", "Fjern valgt arrangementstype", ImageLoader.loadImageIcon("dx", "remove.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Deletes from the database at once, after a confirmation, on a worker thread. The row
            // is removed on the event thread only if the delete worked. Any pending edit for it is
            // dropped with the row.
            final ShowType showType = model.get(table.getSelectedRow());
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                                              String.format("Vil du virkelig slette %s?", showType.getName()), "Slette?",
                                              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            showType.delete();
                            // The log entry is written only after the delete has succeeded.
                            ActivityLog.getInstance().add(String.format("Slettet %s", showType.getName()));
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    model.remove(showType);
                                }
                            });
                        }
                        catch (DatabaseException e1)
                        {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }
        }

        public void valueChanged(ListSelectionEvent e)
        {
            setEnabled(table.getSelectedRow() >= 0);
        }
    }
}
