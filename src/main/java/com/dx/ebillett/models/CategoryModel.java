/*
 * Presents the price categories of one show as Swing table rows, each row being a Category object.
 * setData chooses the show and fills the list. Category events from InternalModel then add, remove
 * or re-sort rows, but only when they concern that show. Basket and transaction events only
 * repaint rows. Most list changes run later on the Swing event thread, so callers see them after
 * their call returns.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class CategoryModel extends AbstractTableModel implements CategoryChangeListener, ConnectionListener, CategoryListener, com.dx.ebillett.seats.TransactionListener, ShoppingBasketListener {

    /**
     * Kept sorted by Category.compareTo, which means ascending rank, after every fill, add and
     * change.
     */
    private List<Category> data = new ArrayList<Category>();
    private Show show;

    public CategoryModel() {
        // Basket and connection listeners are added here for the model's whole life; the category
        // listener is added only in connect.
        ShoppingBasket.getInstance().addTransactionListener(this);
        ShoppingBasket.getInstance().addShoppingBasketListener(this);
        Connection.getInstance().addConnectionListener(this);
    }

    public int getRowCount() {
        return data == null ? 0 : data.size();
    }

    public int getColumnCount() {
        // Rows have four columns, but getValueAt hands back the same Category for each of them.
        return 4;

    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return data.get(rowIndex);
    }

    public void setData(Show show, final List<Category> newData) {
        this.show = show;
        // The caller's list is sorted in place before the event-thread task copies it into data.
        Collections.sort(newData);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                data.clear();
                data.addAll(newData);
                fireTableDataChanged();
            }
        });
    }

    public Category getEntry(int row) {
        return data.get(row);
    }

    public void setAntall(int row, int antall) {
        Category p = data.get(row);
        // The count is handed to TransactionManager together with the current show, and then only
        // that row is repainted.
        TransactionManager.getInstance().setAntall(show, p, antall);
        fireTableRowsUpdated(row, row);
    }

// ---------------------------------------------------------------------------//

    public void transactionCompleted(int total) {
        fireTableRowsUpdated(0, data.size() - 1);
    }

    public void transactionRolledBack() {
    }

    public void categoryChanged(CategoryChangeEvent event) {
        for(int i = 0; i < data.size(); ++i) {
            // Fires one update event per row rather than a single range event.
            fireTableRowsUpdated(i, i);
        }
    }

    public void clear() {
        if(data != null && data.size() > 0) {
            data.clear();
            fireTableDataChanged();
        }
    }

    public void connect() throws Exception {
        InternalModel.getInstance().addCategoryListener(this);
    }

    public void disconnect() {
        // show becomes null at once, so category events for any show are ignored from here on,
        // even before the queued clear runs.
        InternalModel.getInstance().removeCategoryListener(this);
        show = null;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int size = data.size();
                data.clear();
                fireTableRowsDeleted(0, size);
            }
        });
    }

    public String getDescription() {
        return null;
    }

    public void categoryAdded(Show show, final Category category) {
        if(isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    data.add(category);
                    Collections.sort(data);
                    fireTableDataChanged();
                }
            });
        }
    }

    private boolean isCurrentShow(Show show) {
        // Category events for any other show, or arriving while no show is set, are dropped.
        return this.show != null && this.show.equals(show);
    }

    public void categoryRemoved(Show show, final Category category) {
        if(isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // indexOf uses Category.equals, so a separate instance with the same priceID
                    // still finds the row.
                    int index = data.indexOf(category);
                    if(index >= 0) {
                        data.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
            });
        }
    }

    public void categoryChanged(Show show, final Category category) {
        if(isCurrentShow(show)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int index = data.indexOf(category);
                    // The listed object is not replaced; the list is only re-sorted, because the
                    // rank it is ordered by may have changed.
                    if(index >= 0) {
                        Collections.sort(data);
                        fireTableDataChanged();
                    }
                }
            });
        }
    }

    public void shoppingBasketChanged(Show show, List<Seat> seats) {
        fireTableRowsUpdated(0, data.size() - 1);
    }

}
