/*
 * Provides a detail page that lists the SMS sends of one Person, with a status icon, mobile
 * number, send time and message text. select empties the table, loads that person's messages on a
 * background thread, and applies them on the event thread only if no newer select has been made
 * since. After rows arrive, the window title is refreshed, and getAdditionalInformation reports
 * the row count. The page passes itself to DataObject.load as a DataObjectContainer, releases
 * itself from DatabaseWatcher on each select and in cleanup, and puts entries reported by
 * objectsAdded at the top. Validation, saving and change tracking do nothing.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.SMSLogEntry;
import com.dx.gui.ChangeListener;
import com.dx.gui.ColumnModelCreator;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchableAndSortableTableModel;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class SMSLogPage implements DetailPage<Person>, DataObjectContainer {
    private Model model = new Model();
    /**
     * Column 3 shows the message wrapped at 50 characters as HTML, and column 0 turns the Integer
     * status into its readable text. The view row is passed to the model as it is.
     */
    private SearchAndSortTable table = new SearchAndSortTable(model) {
        public String getToolTipText(MouseEvent event) {
            final int row = GuiUtil.getRowForY(this, event.getY());
            final int column = GuiUtil.getColumnForX(this, event.getX());
            if (row >= 0) {
                if (column == 3) {
                    Object value = getModel().getValueAt(row, column);
                    return value != null ? String.format("<html><body>%s</body></html>", GuiUtil.breakLinesForHtml(value.toString(), 50)) : null;
                }
                else if (column == 0) {
                    Object status = getModel().getValueAt(row, column);
                    return status != null ? SMSLogEntry.getMessageForCode((Integer)status) : null;
                }
            }
            return null;
        }
    };
    /**
     * Used by Model for column 2, which shows the send date and time in one short format.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Must be set through setEfestivalWindow before any load completes or objectsAdded runs, since
     * both call window.updateTitle.
     */
    private EfestivalWindow window;
    /**
     * Generation counter: select increments it, and each load callback compares its own number
     * with it on the event thread.
     */
    private volatile int selection;
    private StripedScrollPane scrollPane = new StripedScrollPane(table);
        
    public SMSLogPage() {
        // Fixes only the preferred height, 220 pixels, of the scroll pane that getComponent
        // returns.
        scrollPane.setPreferredSize(new Dimension(-1, 220));
        table.setRenderer(new Renderer());
    }
    
    public boolean validate() throws DatabaseException {
        return true;
    }
    
    public boolean validateValues() throws DatabaseException {
        return true;
    }
    
    public String getName() {
        return "SMS";
    }
    
    public JComponent getComponent() {
        return scrollPane;
    }
    
    /**
     * The clear is queued with invokeLater before the load thread starts, so it always runs before
     * that load's rows are added on the event thread. For example, select(A) takes generation 1
     * and select(B) takes 2; A's callback then sees 1 differ from 2 and returns, so only B's rows
     * and title remain.
     */
    public void select(final Person person) {
        final int generation = ++selection;
        DatabaseWatcher.getInstance().release(this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.clear();
            }
        });
        if (person != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only messages whose sendt is after the date in the query are listed,
                        // newest message id first; the left join keeps messages without a log row,
                        // and those give a null status.
                        final List<SMSLogEntry> list = DataObject.load(
                                SMSLogEntry.class, 
                                SMSLogPage.this, 
                                "select " +
                                    "melding.*, " +
                                    "smslog.delivery_status " +
                                "from " +
                                    "melding " +
                                    "left join smslog on melding.mid = smslog.id " +
                                "where " +
                                    "person_id = ? " +
                                    "and sendt > '1970-01-01' " +
                                "order by " +
                                    "melding.id desc", person.getId());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (generation != selection) {
                                    return;
                                }
                                model.addAll(list);
                                window.updateTitle(SMSLogPage.this);
                            }
                        });
                    }
                    catch (final DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    public void saveValues() throws DatabaseException {
    }
    
    public String getAdditionalInformation() {
        // For example, three rows give "(3)".
        return String.format("(%d)", model.getRowCount());
    }
    
    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    } 
    
    public void cleanup() {
        DatabaseWatcher.getInstance().release(this);    
    }
    
    /**
     * Column 0 is the Integer status, drawn as an icon; the other columns are the mobile number,
     * the formatted send time and the message text.
     */
    private class Model extends DXAbstractTableModel<SMSLogEntry> implements ColumnModelCreator, SearchableAndSortableTableModel {
        public int getColumnCount() {
            return 4;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            SMSLogEntry logEntry = data.get(rowIndex);
            switch (columnIndex) {
            case 0:
                return logEntry.getStatus();
            case 1:
                return logEntry.getMobil();
            case 2:
                return dateFormat.format(logEntry.getSendt());
            default:
                return logEntry.getMelding();
            }
        }

        public int getPrefferedWith(int column) {
            switch (column) {
            case 0:
                return 20;
            case 1:
                return 100;
            case 2:
                return 100;
            default:
                return 300;
            }
        }

        public String getHeaderValue(int column) {
            switch (column) {
            case 0:
                return "";
            case 1:
                return "Mobil";
            case 2:
                return "Tidspunkt";
            default:
                return "Melding";
            }
        }

        /**
         * Column 0 returns an Integer status, so values are converted to text for search.
         */
        public String getSearchValue(int row, int column) {
            Object value = getValueAt(row, column);
            return value != null ? value.toString() : null;
        }

        /**
         * The time column sorts by the raw sendt value, not the formatted text, so the order is
         * chronological.
         */
        public Comparable getSortValue(int row, int column) {
            SMSLogEntry logEntry = data.get(row);
            switch (column) {
            case 0:
                return logEntry.getStatus();
            case 1:
                return logEntry.getMobil();
            case 2:
                return logEntry.getSendt();
            default:
                return logEntry.getMelding();
            }
        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(null);
            // Status 200 shows the accept icon and any other code the error icon; a null status
            // leaves the cell blank, with no icon.
            if (column == 0 && value != null) {
                final Integer status = (Integer)value;
                setText("");
                if (status == 200) {
                    setIcon(ImageLoader.loadImageIcon("icons", "accept.png"));
                }
                else {
                    setIcon(ImageLoader.loadImageIcon("icons", "error.png"));
                }
            }
            return this;
        }
    }

    /**
     * The page is read-only, so change tracking always reports no changes and ignores listeners.
     */
    public void changed(Person object) {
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

    public void objectsRemoved(List<DataObject> objects) {
    }

    /**
     * Entries are inserted one by one at index 0 on the event thread, so the last entry in the
     * list ends up at the top; the title is then refreshed for the new count.
     */
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    SMSLogEntry entry = (SMSLogEntry)objects.get(i);
                    model.insert(0, entry);
                }
                window.updateTitle(SMSLogPage.this);
            }
        });
    }

    public void objectsChanged(List<DataObject> objects) {
    }
}
