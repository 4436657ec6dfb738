/*
 * Shows another TableModel's rows filtered and sorted, without changing that model. filteredRows
 * maps each view row to a source row index. A row stays in the view only if every filter in
 * filters matches it. sort() reorders the list, using this object as the Comparator, with the
 * columns and modes in TableSortParameters. As a listener on the source model, tableChanged shifts
 * the stored indexes on inserts and deletes, then re-filters or re-sorts. Afterwards it restores
 * the owning table's selection and scroll position.
 */
package com.dx.gui;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SearchAndSortTableModel extends AbstractTableModel implements TableModelListener, Comparator {

    /**
     * Owning table, used to refresh filtering, to read and rebuild the selection, and to restore
     * the scroll position.
     */
    private SearchAndSortTable table;
    private TableModel model;
    /**
     * Position in this list is the view row and the value is the source row, so [4, 1] shows
     * source row 4 first and source row 1 second.
     */
    private ArrayList<Integer> filteredRows = new ArrayList<Integer>();
    private TableSortParameters sortParameters = new TableSortParameters();
    private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
    /**
     * Source row count after the last handled event. After a delete the model is already smaller,
     * so tableChanged uses this older count to clamp the event's row range.
     */
    private int lastRowCount = 0;

    public SearchAndSortTableModel(SearchAndSortTable table, TableModel model) {
        this.table = table;
        this.model = model;
        // Starts with no filters and no sorting, so view row i is source row i.
        lastRowCount = model.getRowCount();
        for (int i = 0; i < model.getRowCount(); i++) {
            filteredRows.add(i);
        }
        model.addTableModelListener(this);
    }

    /**
     * Get sort value of given cell. If model is SearchableAndSortableTableModel use
     * model.getSortValue(row, col). Otherwise use the search value's toString()
     *
     * @param row  row index
     * @param col  column index
     * @return  sort value
     */
    public Comparable getSortValue(int row, int col) {
        if (model instanceof SearchableAndSortableTableModel) {
            return ((SearchableAndSortableTableModel) model).getSortValue(row, col);
        } else {
            Object value = getSearchValue(row, col);
            return value != null ? value.toString() : null;
        }
    }

    /**
     * Get search value of given cell. If model is SearchableAndSortableTableModel use
     * model.getSearchValue(row, col). Otherwise use model.getValueAt(row, col), or an
     * empty string if that is null
     *
     * @param row  row index
     * @param col  column index
     * @return  search value
     */
    Object getSearchValue(int row, int col) {
        if (model instanceof SearchableAndSortableTableModel) {
            return ((SearchableAndSortableTableModel) model).getSearchValue(row, col);
        } else {

            Object value = model.getValueAt(row, col);
            return value == null ? "" : value;
        }
    }

    public int getRowCount() {
        return filteredRows.size();
    }

    /**
     * View rows are turned into source rows here and in setValueAt; a view row out of range
     * becomes -1 and is passed on as is.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return model.isCellEditable(getOrigRow(rowIndex), columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        model.setValueAt(aValue, getOrigRow(rowIndex), columnIndex);
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    /**
     * Filtering is refreshed through the owning table after the filter list changes; removeFilter
     * does the same.
     */
    public void addFilter(TableSearchFilter filter) {
        filters.add(filter);
        table.updateFiltering();
    }

    public void removeFilter(TableSearchFilter filter) {
        filters.remove(filter);
        table.updateFiltering();
    }


    /**
     * Rebuilds the mapping from scratch. Only the change in row count is reported, as an insert or
     * delete at the end of the view. For example, 10 visible rows that shrink to 4 fire
     * rowsDeleted(4, 9). The closing sort() then fires an update over all rows so every cell is
     * repainted.
     */
    public void updateFiltering() {
        int origRows = filteredRows.size();
        filteredRows.clear();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (matches(i)) {
                filteredRows.add(i);
            }
        }

        int newRows = filteredRows.size();
        if (newRows > origRows) {
            fireTableRowsInserted(origRows, newRows - 1);
        }
        else if (newRows < origRows) {
            fireTableRowsDeleted(newRows, origRows - 1);
        }
        sort();
    }

    /**
     * A row must pass every filter; with no filters every row matches.
     */
    private boolean matches(int row) {
        for (int i = 0; i < filters.size(); i++) {
            TableSearchFilter filter = filters.get(i);
            if (!filter.matches(row, this)) {
                return false;
            }
        }
        return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Integer row = filteredRows.get(rowIndex);
        return model.getValueAt(row, columnIndex);
    }

    public int getOrigRow(int row) {
        return row >= 0 && row < filteredRows.size() ?  filteredRows.get(row) : -1;
    }

    /**
     * Linear search from source row to view row; returns -1 when the row is filtered out.
     */
    public int getMappedRow(int row)  {
        for (int i = 0; i < filteredRows.size(); i++) {
            Integer index = filteredRows.get(i);
            if (index == row)
                return i;
        }

        return -1;
    }

    public void tableChanged(TableModelEvent e) {
        // The scroll position and selection are captured before the mapping changes, because view
        // indexes shift during the update.
        Rectangle visibleRect = table.getVisibleRect();
        int start = e.getFirstRow();
        int end = e.getLastRow();
        // A whole-table event has a last row of Integer.MAX_VALUE. With 5 rows before a delete and
        // 3 after, the range is clamped to row 4, not 2, so the deleted rows are still visited.
        int rowCount = Math.max(model.getRowCount(), lastRowCount);

        end = end > rowCount ? rowCount-1 : end;

        ArrayList<Integer> selectedRows = new ArrayList<Integer>();
        final int[] tmpSelectedRows = table.getSelectedRows();
        for (int i = 0; i < tmpSelectedRows.length; i++) {
            int selectedRow = tmpSelectedRows[i];
            // Selected rows are stored as source rows so they can be mapped back to view rows
            // after the reorder.
            selectedRows.add(getOrigRow(selectedRow));
        }

        boolean doSort = false;
        boolean doFilter = false;
        ArrayList<Integer> deleteRows = new ArrayList<Integer>();
        Integer removedRow;
        switch (e.getType()) {
            case TableModelEvent.DELETE:
                if (filters.size() > 0) {
                    doFilter = true;
                } else {
                    doSort = true;
                }
                // For each deleted source row, records its view position if it is visible and
                // drops it from the saved and live selection.
                int row = start;
                while (row<=end) {
                    int index = filteredRows.indexOf(row);
                    if (index >= 0) {
                        deleteRows.add(index);
                    }
                    if (selectedRows.indexOf(row) >= 0) {
                        selectedRows.remove((Integer)row);
                        table.getSelectionModel().removeIndexInterval(row, row);
                    }
                    row++;
                }
                int removed = 0;
                if (deleteRows.size() > 0) {
                    Collections.sort(deleteRows, Collections.reverseOrder());
                    for (int i=0; i<deleteRows.size(); i++) {
                        int index = deleteRows.get(i);
                        // Positions are removed from the highest down, so each recorded index is
                        // still valid when it is removed.
                        removedRow = filteredRows.remove(index);
                        if (removedRow != null) {
                            removed++;
                            // Source indexes above the removed row move down by one. For example,
                            // after source row 2 is removed, an entry of 5 becomes 4.
                            for (int j=0; j<filteredRows.size(); j++) {
                                if (filteredRows.get(j) > removedRow) {
                                    filteredRows.set(j, filteredRows.get(j)-1);
                                }
                            }
                            fireTableRowsDeleted(index, index);
                        }
                    }
                }
                break;
            case TableModelEvent.INSERT:
                // Entries at or after the insertion point move up by the number of inserted rows.
                // Inserting rows 3..4 into 6 rows turns 3, 4, 5 into 5, 6, 7. The new source rows
                // 3 and 4 are then appended at the end of the view, and the filter or sort that
                // follows puts them in place.
                int lastIndex = filteredRows.size()-1;
                row = start;
                for (int j=0; j<filteredRows.size(); j++) {
                    if (filteredRows.get(j) >= start) {
                        filteredRows.set(j, filteredRows.get(j) + end - start + 1);
                    }
                }
                while (row<=end) {
                    filteredRows.add(row);
                    row++;
                }
                fireTableRowsInserted(filteredRows.size()-1, filteredRows.size()-1);
                if (filters.size() > 0) {
                    doFilter = true;
                } else {
                    doSort = true;
                }
                break;
            case TableModelEvent.UPDATE:
                row = start;
                // Re-filters and re-sorts only if the first changed row is visible, or if the
                // event's unclamped last row is past the model's end, as with a whole-table
                // change.
                if (row<=end && (filteredRows.contains(row) || e.getLastRow() > model.getRowCount() - 1)) {
                    doFilter = true;
                    doSort = true;
                }
        }
        lastRowCount = model.getRowCount();

        if (doFilter) {
            table.updateFiltering();
        }
        if (doSort) {
            sort();
        }

        // The selection is rebuilt only when some rows were selected and their count is below the
        // view size minus one. Selection events are switched off on the table during the rebuild,
        // and saved rows of -1 are skipped.
        if (selectedRows.size() > 0 && selectedRows.size() < filteredRows.size()-1) {
            table.setFireSelectionChange(false);
            table.clearSelection();
            for (int i=0; i<selectedRows.size(); i++) {
                int index = selectedRows.get(i);
                if (index >=0) {
                    int selectedRow = getMappedRow(index);
                    table.getSelectionModel().addSelectionInterval(selectedRow, selectedRow);
                }
            }
            table.setFireSelectionChange(true);
        }
        // Scrolls back to the rectangle captured at the start, so the view does not jump after
        // rows move.
        table.scrollRectToVisible(visibleRect);
    }

    public void updateSorting(TableSortParameters sortParameters) {
        this.sortParameters = sortParameters;
        sort();
    }

    /**
     * Collections.sort is stable, so rows that compare equal keep their current order.
     */
    private void sort() {
        Collections.sort(filteredRows, this);
        fireTableRowsUpdated(0, filteredRows.size()-1);
    }

    /**
     * Walks the columns in the iteration order of sortParameters. The first sorted column whose
     * values differ decides, and descending mode negates the result. If every sorted column ties,
     * the result is r1 - r2 when some unsorted column was met, and 0 otherwise. For example,
     * values "b" and "a" in an ascending column give a positive result, so r2 comes first.
     */
    public int compare(Object o1, Object o2) {
        Integer r1 = (Integer)o1;
        Integer r2 = (Integer)o2;
        Iterator<Integer> iterator = sortParameters.iterator();

        int toReturn = 0;

        while (iterator.hasNext()) {
            Integer column = iterator.next();
            int sortMode = sortParameters.getSortMode(column);
            if (sortMode != TableSortParameters.NONE) {
                Comparable value1 = getSortValue(r1, column);
                Comparable value2 = getSortValue(r2, column);

                int result = value1.compareTo(value2);
                if (result != 0) {
                    return sortMode == TableSortParameters.ASCENDING ? result : result * -1;
                }
            } else {
                // Unsorted column: fall back to the original row order
                toReturn = r1-r2;
            }
        }

        return toReturn;
    }
}
