/*
 * Backs an admin JTable with one row per standard category of the partner, where the user ticks
 * the categories a show uses and edits each row's price, web flag, minimum, authorisation level,
 * texts and code. The constructor loads the standard categories once. select and valueChanged
 * rebuild the rows from them through clearTable, then lay the show's stored categories over the
 * rows, matched by category id. Each Entry keeps current and original values, so isChanged can
 * detect edits, and save turns each changed row into a delete, an insert or an update of a
 * Category. clearChanges makes the current values the new baseline.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ChangeListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.gui.TableTextEditor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The column order 0 to 8 is shared by configureTable, isCellEditable, setValueAt and getValueAt,
 * so moving a column means changing all four together.
 */
public class SelectCategoryModel extends AbstractTableModel implements ListSelectionListener
{
    /**
     * Filled once in the constructor. clearTable rebuilds the rows from this list, so its order is
     * the row order.
     */
    private ArrayList<StandardCategory> standardCategories;
    /**
     * One Entry per standard category, in the same order as standardCategories, so a row index is
     * a list index.
     */
    private ArrayList<Entry> data;
    /**
     * Gates only column 1, the selection tick. It stays false until select or valueChanged runs,
     * so no category can be ticked before a show is chosen.
     */
    private boolean editable;
    /**
     * The show whose categories are displayed. add takes its id, and the background load in select
     * compares against it to drop stale results.
     */
    private Show show;
    private ChangeListener changeListener;

    public SelectCategoryModel(ChangeListener changeListener) throws DatabaseException
    {
        this.changeListener = changeListener;
        standardCategories = new ArrayList<StandardCategory>();
        data = new ArrayList<Entry>();

        editable = false;

        // Runs synchronously, so construction waits on the database and throws DatabaseException
        // before any row exists.
        final List<StandardCategory> tmp = DataObject.load(StandardCategory.class, "select * from ixstd_prices where p_id = ?",
                                                           Connection.getInstance().getAccessToken().getPartnerID());
        // The field is filled at once, while the rows are added on the event thread below, because
        // table model events must fire there.
        standardCategories.addAll(tmp);
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                for (int i = 0; i < tmp.size(); i++)
                {
                    StandardCategory stdCategory = tmp.get(i);
                    Entry entry = new Entry(stdCategory);
                    entry.mnemonic = stdCategory.getMnemonic();
                    data.add(entry);
                }

                fireTableRowsInserted(0, data.size());
            }
        });
    }

    /**
     * Expects the table to already use this model with its nine columns in model order. It sets a
     * header, a width and an editor for each column, and one renderer for Object.
     */
    public void configureTable(JTable jTable)
    {
        TableColumnModel tableColumnModel = jTable.getColumnModel();

        TableColumn column = tableColumnModel.getColumn(0);
        column.setHeaderValue("Tekst");
        column.setPreferredWidth(120);

        column = tableColumnModel.getColumn(1);
        column.setHeaderValue("Bruk");
        column.setPreferredWidth(35);
        column.setCellEditor(new CategoryEditor());

        column = tableColumnModel.getColumn(2);
        column.setHeaderValue("Pris");
        column.setPreferredWidth(50);
        column.setCellEditor(new CategoryEditor());

        column = tableColumnModel.getColumn(3);
        column.setHeaderValue("NOW");
        column.setPreferredWidth(35);
        column.setCellEditor(new CategoryEditor());

        column = tableColumnModel.getColumn(4);
        column.setHeaderValue("Min");
        column.setPreferredWidth(30);
        column.setCellEditor(new CategoryEditor());

        column = tableColumnModel.getColumn(5);
        column.setHeaderValue("Auth");
        column.setPreferredWidth(60);
        column.setCellEditor(new AuthLevelEditor());

        column = tableColumnModel.getColumn(6);
        column.setHeaderValue("Info");
        column.setCellEditor(new TableTextEditor());
        column.setPreferredWidth(200);

        column = tableColumnModel.getColumn(7);
        column.setHeaderValue("Bekreftelse");
        column.setCellEditor(new TableTextEditor());
        column.setPreferredWidth(200);

        // AbstractTableModel.getColumnClass returns Object for every column, and this model does
        // not override it, so this renderer draws all nine columns.
        jTable.setDefaultRenderer(Object.class, new SelectCategoryRenderer());

        column = tableColumnModel.getColumn(8);
        column.setHeaderValue("Kode");
        column.setCellEditor(new CodeEditor());
        column.setPreferredWidth(60);
        column.setCellEditor(new TableTextEditor());
    }

    /**
     * Column 0 is never editable. For example, a selected row with auth_level 9 allows editing
     * column 3, while one with level 5 keeps column 3 locked; this matches setValueAt, which
     * forces not_on_web on for levels below 9.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columnIndex == 1)
            return editable; // selecting a category
        else if (columnIndex == 3) // not on web
            return data.get(rowIndex).auth_level == 9 && data.get(rowIndex).isSelected;

        // the rest is editable only for a selected category
        return (columnIndex == 2 || columnIndex >= 4) && data.get(rowIndex).isSelected;
    }

    /**
     * Only changed rows are touched. A row with a stored category and the tick off is deleted, a
     * row with no price id is inserted only when ticked, and any other changed row is updated in
     * place. The originals are not reset here; clearChanges does that.
     */
    public void save() throws SQLException, DatabaseException
    {
        for (int i = 0; i < data.size(); i++)
        {
            Entry entry = data.get(i);
            if (entry.isChanged())
            {
                // Removal is tested first. A new row that was ticked and then unticked has no
                // category, so it reaches the isAdded branch and the isSelected test skips it.
                if (entry.isRemoved())
                    remove(entry);
                else if (entry.isAdded())
                {
                    if (entry.isSelected)
                        add(entry);
                }
                else
                    save(entry);
            }
        }
    }

    /**
     * deleted is written as the inverse of the tick, so this path also brings back a stored
     * category that was marked deleted and has been ticked again.
     */
    private void save(Entry entry) throws DatabaseException
    {
        entry.category.setPrice(entry.price);
        entry.category.setNot_on_web(entry.not_on_web);
        entry.category.setMinimum(entry.minimum);
        entry.category.setAuth_level(entry.auth_level);
        entry.category.setDeleted(!entry.isSelected);
        entry.category.setWarning(entry.warning);
        entry.category.setConfirmation(entry.confirmation);
        entry.category.setCode(entry.code);
        entry.category.save();
    }

    /**
     * Creates the category for the current show, so show must have been set by select or setShow
     * before saving. The finally block unlocks even if a setter or the save throws, and entry.update
     * then takes the new price id so the row no longer counts as added.
     */
    private void add(Entry entry) throws DatabaseException
    {
        Category category = DataObject.create(Category.class);
        category.lock();
        try
        {
            category.setCategoryID(entry.categoryID);
            category.setShowID(show.getShowID());
            category.setTekst(entry.text);
            category.setRank(entry.rank);
            category.setPrice(entry.price);
            category.setNot_on_web(entry.not_on_web);
            category.setMinimum(entry.minimum);
            category.setAuth_level(entry.auth_level);
            category.setMnemonic(entry.mnemonic);
            category.setWarning(entry.warning);
            category.setConfirmation(entry.confirmation);
            category.setCode(entry.code);
            category.save();
            entry.category = category;
        }
        finally{
            category.unlock();
        }

        entry.update(category);
    }

    /**
     * Sets only the deleted flag and saves. The row keeps its category and price id, so ticking it
     * again goes through save(entry).
     */
    private void remove(Entry entry) throws DatabaseException
    {
        entry.category.setDeleted(true);
        entry.category.save();
    }

    /**
     * Casts by column, so the editors must deliver Boolean for columns 1 and 3, Float for 2,
     * Integer for 4 and 5, and String for 6 to 8; any other type throws ClassCastException. A
     * value for column 0 changes nothing but still notifies the listener.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if (value != null) // eh, null should not come into model
        {
            Entry entry = data.get(rowIndex);
            if (columnIndex == 1)
                entry.isSelected = ((Boolean) value).booleanValue();
            else if (columnIndex == 2)
                entry.price = ((Float) value).floatValue();
            else if (columnIndex == 3)
                entry.not_on_web = ((Boolean) value).booleanValue();
            else if (columnIndex == 4)
                entry.minimum = ((Integer) value).intValue();
            else if (columnIndex == 5)
            {
                // this is combo editor, so the value is an integer
                entry.auth_level = ((Integer) value).intValue();
                if (entry.auth_level < 9)
                {
                    entry.not_on_web = true; // if it is not open for web, it also not on www....
                    // Column 3 changed as a side effect, so the table is told to redraw that cell.
                    fireTableCellUpdated(rowIndex, 3);
                }
            }
            else if (columnIndex == 6)
                entry.warning = (String) value;
            else if (columnIndex == 7)
                entry.confirmation = (String) value;
            else if (columnIndex == 8)
                entry.code = (String) value;

            // Fires after every non-null set, even when the value equals the old one; a listener
            // can call isChanged to tell the difference.
            if (changeListener != null)
                changeListener.change(this, null);
        }
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getColumnCount()
    {
        return 9;
    }

    /**
     * Column 5 returns display text rather than the stored integer level, while setValueAt
     * receives an Integer from the combo editor.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Entry entry = data.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                return entry.text;
            case 1:
                return entry.isSelected;
            case 2:
                return entry.price;
            case 3:
                return entry.not_on_web;
            case 4:
                return entry.minimum;
            case 5:
                return AuthorisationLevels.getTextForLevel(entry.auth_level);
            case 6:
                return entry.warning;
            case 7:
                return entry.confirmation;
            case 8:
                return entry.code;
            default:
                return null;
        }
    }

    /**
     * Returns true as soon as any row differs from its originals.
     */
    public boolean isChanged()
    {
        for (int i = 0; i < data.size(); i++)
            if (data.get(i).isChanged())
                return true;

        return false;
    }

    /**
     * First resets every row to the standard defaults, so a show with no stored categories shows
     * all rows unticked. When InternalModel is ready, the categories come from it at once;
     * otherwise they load on a background thread and are applied on the event thread. A null show
     * leaves the reset rows tickable.
     */
    public void select(final Show show)
    {
        this.show = show;
        clearTable();

        editable = true;

        if (show != null)
        {
            if (InternalModel.isInitialized())
            {
                List categories = InternalModel.getInstance().getCategories(show, true);
                updateModel(categories);
            }
            else // load the categories from the database in the background
            {
                Thread loading = new Thread(new Runnable(){
                    public void run()
                    {
                        try
                        {
                            final List<Category> categories = DataObject.load(Category.class, "select * from ixshow_prices where show_id = ? order by rank", show.getShowID());
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run()
                                {
                                    // Drops the result if another show was selected while the
                                    // query ran, so a slow load cannot overwrite newer rows.
                                    if (SelectCategoryModel.this.show == show)
                                        updateModel(categories);
                                }
                            });
                        }
                        catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }

                });
                loading.start();
            }
        }
    }

    /**
     * Finds each category's row by a linear scan on category id. A category with no matching
     * standard category is ignored, and a row with no match keeps its clearTable defaults; for
     * example, 10 rows and 3 categories cost at most 30 comparisons.
     */
    private void updateModel(List categories)
    {
        for (int i = 0; i < categories.size(); i++)
        {
            Category category = (Category) categories.get(i);
            for (int j = 0; j < data.size(); j++)
            {
                Entry entry = data.get(j);
                if (entry.categoryID == category.getCategoryID())
                {
                    entry.update(category);
                    break;
                }
            }
        }
        fireTableRowsUpdated(0, data.size());
    }


    /**
     * Ignores events while the selection is still adjusting, so the rows are rebuilt once per
     * gesture. It reads InternalModel synchronously for getSelectedValue, which is the first
     * selected show. It does not set the show field, so setShow must be called before save can add
     * categories.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (!e.getValueIsAdjusting())
        {
            clearTable();
            JList list = (JList) e.getSource();
            if (list.getSelectedIndices().length > 0)
            {
                editable = true;
                Show show = (Show) list.getSelectedValue();
                List categories = InternalModel.getInstance().getCategories(show, true);
                for (int i = 0; i < categories.size(); i++)
                {
                    Category category = (Category) categories.get(i);
                    for (int j = 0; j < data.size(); j++)
                    {
                        Entry entry = data.get(j);
                        if (entry.categoryID == category.getCategoryID())
                        {
                            entry.update(category);
                            break;
                        }
                    }
                }
            }
            else
            {
                editable = true;
            }
            fireTableRowsUpdated(0, data.size());
        }
    }

    /**
     * Replaces every row with fresh defaults, which discards unsaved edits. It fires no table
     * event, so each caller fires one afterwards.
     */
    private void clearTable()
    {
        data.clear();
        for (int i = 0; i < standardCategories.size(); i++)
        {
            StandardCategory stdCategory = standardCategories.get(i);
            Entry entry = new Entry(stdCategory);
            entry.mnemonic = stdCategory.getMnemonic();
            data.add(entry);
        }
    }

    /**
     * Every row accepts its current values as the new originals.
     */
    public void clearChanges()
    {
        for (int i = 0; i < data.size(); i++)
            data.get(i).clear();
    }

    /**
     * Returns the integer level that getValueAt shows only as text; row must be in range.
     */
    public int getAuthorizationLevel(int row)
    {
        return data.get(row).auth_level;
    }

    public void setShow(Show show)
    {
        this.show = show;
    }

    /**
     * One table row: the values of a standard category, overlaid by the show's stored category
     * when there is one, plus the original of each editable value for change detection.
     */
    private static class Entry
    {
        /**
         * -1 means the show has no stored price for this row yet. isAdded relies on this value,
         * and update replaces it with the category's price id.
         */
        private long priceID = -1;
        private long categoryID;
        private int rank;
        private String text;
        private float price;
        private boolean isSelected;
        private boolean wasSelected = false;
        private float origPrice;
        private boolean not_on_web;
        private boolean was_not_on_web;
        private int minimum;
        private int origMinimum;
        private int auth_level;
        private int orig_auth_level;
        /**
         * Null until update applies a stored category or add creates one. isRemoved and
         * save(entry) rely on it.
         */
        private Category category;
        public String mnemonic;
        private String warning;
        private String origWarning;
        private String confirmation;
        private String origConfirmation;
        private String code;
        private String origCode;

        /**
         * Sets each value and its original together, so isChanged is false for the row right after
         * this call.
         */
        public void update(Category category)
        {
            price = origPrice = category.getPrice();
            priceID = category.getPriceID();
            isSelected = wasSelected = !category.isDeleted();
            not_on_web = was_not_on_web = category.isNotOnWeb();
            minimum = origMinimum = category.getMinimum();
            auth_level = orig_auth_level = category.getAuth_level();
            warning = origWarning = category.getWarning();
            confirmation = origConfirmation = category.getConfirmation();
            code = origCode = category.getCode();
            this.category = category;
        }

        public boolean isChanged()
        {
            // Compares each editable value with its original. text and rank cannot be edited, so
            // they are not compared.
            return price != origPrice || isSelected != wasSelected || not_on_web != was_not_on_web ||
                    origMinimum != minimum || orig_auth_level != auth_level || !Util.equals(warning, origWarning) ||
                    !Util.equals(confirmation, origConfirmation) || !Util.equals(code, origCode);
        }

        /**
         * Unlike update, keeps priceID and category as they are.
         */
        public void clear()
        {
            origPrice = price;
            wasSelected = isSelected;
            was_not_on_web = not_on_web;
            origMinimum = minimum;
            orig_auth_level = auth_level;
            origCode = code;
            origConfirmation = confirmation;
            origWarning = warning;
        }

        public boolean isAdded()
        {
            return priceID == -1;
        }

        public boolean isRemoved()
        {
            // Needs a stored category, so an unticked row that was never stored does not count as
            // removed.
            return category != null && !isSelected;
        }

        /**
         * Starts unticked with no stored category and a price of 0. Null warning and confirmation
         * become empty strings on both sides, and code starts empty, so a fresh row is unchanged.
         */
        public Entry(StandardCategory category)
        {
            categoryID = category.getId();
            rank = category.getRank();
            text = category.getText();
            isSelected = false;
            not_on_web = was_not_on_web = category.isNot_on_web();
            minimum = origMinimum = category.getMinimum();
            auth_level = orig_auth_level = category.getAuthorization();
            warning = category.getWarning();
            warning = warning == null ? "" : warning;
            origWarning = warning;
            confirmation = category.getConfirmation();
            confirmation = confirmation == null ? "" : confirmation;
            origConfirmation = confirmation;
            origCode = code = "";
        }
    }
}
