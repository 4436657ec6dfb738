/*
 * Adds click-to-sort column headers to a JTable and includes a small two-row demo that uses them.
 * The table keeps the sort column and the sort mode. A custom header turns each click into the
 * next state and passes it to the model's sort method, but only when the model implements
 * SortableModel. The header renderer reads the same two fields to draw an ascending or descending
 * icon on the sorted column. Sorting itself is left to the model; the demo model reorders its rows
 * and fires a data-changed event.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {
    private SortableModel sortableModel;
    /**
     * Shared by the header's click handler and the renderer; each click moves it through ASC,
     * DESC, NONE and back to ASC.
     */
    private SortableModel.SortMode sortMode = SortableModel.SortMode.NONE;
    /**
     * The sorted column as a model index, so it stays correct when columns are dragged; -1 until
     * the first click on a column.
     */
    private int sortColumn = -1;

    public SortableTable() {
    }

    public SortableTable(TableModel dm) {
        super(dm);
    }

    public SortableTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public SortableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public SortableTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public SortableTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    public SortableTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * JTable constructors call this, so every table ends up with a SortableTableHeader built from
     * its current column model, whatever header is passed in.
     */
    @Override
    public void setTableHeader(JTableHeader tableHeader) {
        super.setTableHeader(new SortableTableHeader(getColumnModel()));
    }

    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        if(dataModel instanceof SortableModel) {
            sortableModel = (SortableModel)dataModel;
        }
    }

    private class SortableTableHeader extends JTableHeader implements MouseListener {
        public SortableTableHeader() {
            addMouseListener(this);
        }
        public SortableTableHeader(TableColumnModel cm) {
            super(cm);
            addMouseListener(this);
        }
        @Override
        public TableCellRenderer getDefaultRenderer() {
            return new MyTableCellRenderer();
        }
        public void mouseClicked(MouseEvent e) {
            if(sortableModel != null) {
                // columnAtPoint gives a view index, or -1 outside any column; converting it keeps
                // sortColumn in model terms to match what the model sorts on.
                int column = SortableTable.this.convertColumnIndexToModel(columnAtPoint(e.getPoint()));
                if(column >= 0) {
                    // A click on a new column always starts at ASC; for example, ASC on column 0
                    // and then a click on column 1 gives ASC on column 1.
                    if(column != sortColumn) {
                        sortColumn = column;
                        sortMode = SortableModel.SortMode.ASC;
                    } else {
                        switch(sortMode) {
                            case ASC:
                                sortMode = SortableModel.SortMode.DESC;
                                break;
                            case DESC:
                                sortMode = SortableModel.SortMode.NONE;
                                break;
                            default:
                                sortMode = SortableModel.SortMode.ASC;
                        }
                    }
                }
                // The header is repainted so the renderer shows the new icon; when the click
                // missed every column, the current column and mode are simply passed again.
                repaint();
                sortableModel.sort(sortColumn, sortMode);
            }
        }
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    private class MyTableCellRenderer extends DefaultTableCellRenderer {
        public MyTableCellRenderer() {
            setBorder(new BevelBorder(BevelBorder.RAISED));
            setOpaque(false);
            Font font = getFont();
            setFont(font.deriveFont(Font.PLAIN));
        }
        /**
         * Each header cell shows its value left-aligned; only the cell whose model column equals
         * sortColumn gets its icon set from the current mode.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setHorizontalAlignment(SwingConstants.LEFT);
            setText(value.toString());
            if(sortColumn == SortableTable.this.convertColumnIndexToModel(column)) {
                switch(sortMode) {
                    case ASC:
                        setIcon(ImageLoader.loadImageIcon("dx", "sortAsc.png"));
                        break;
                    case DESC:
                        setIcon(ImageLoader.loadImageIcon("dx", "sortDesc.png"));
                        break;
                    default:
                        // Mode NONE clears the icon on the sorted column.
                        setIcon(null);
                }
            }
            return this;
        }
    }

    public static void main(String[] args) {
        String[] header = new String[]{"Column 1", "Column 2"};
        SortableTable table = new SortableTable(new MyTestModel());
        GuiUtil.createFrame(new JScrollPane(table), 400, 300);
    }

   /**
    * Demo model with two fixed rows; it records the requested sort and reorders its entry list in
    * place.
    */
   private static class MyTestModel extends AbstractTableModel implements SortableModel {
        private ArrayList<Entry> data = new ArrayList<Entry>();
        private SortMode sortMode = SortMode.NONE;
        private int sortColumn;
        public MyTestModel() {
            data.add(new Entry("Epler", "Bananer"));
            data.add(new Entry("Pærer", "Appelsiner"));
        }
        public int getRowCount() {
            return 2;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch(columnIndex) {
                case 0:
                    return entry.colA;
                default:
                    return entry.colB;
            }
        }

        /**
         * Mode NONE only records the state and leaves the rows in their current order. Other modes
         * sort later on the event thread and then fire a full data-changed event so the table
         * redraws.
         */
        public void sort(int column, final SortMode sortMode) {
            this.sortMode = sortMode;
            this.sortColumn = column;
            if(sortMode != SortMode.NONE) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // sortMode is the final parameter, while sortColumn here is the model's
                        // field, read when the task runs. Column 1 ascending compares "Bananer"
                        // with "Appelsiner", so the two rows swap.
                        Collections.sort(data, new MyComparator(sortMode, sortColumn));
                        fireTableDataChanged();
                    }
                });
            }
        }
    }

    /**
     * Compares two Entry rows by column 0 (colA) or, for any other column, by colB, using
     * String.compareTo.
     */
    private static class MyComparator implements Comparator {
        private SortableModel.SortMode sortMode;
        private int sortColumn;
        public MyComparator(SortableModel.SortMode sortMode, int sortColumn) {
            this.sortMode = sortMode;
            this.sortColumn = sortColumn;
        }

        public int compare(Object o1, Object o2) {
            Entry entry1 = (Entry)o1;
            Entry entry2 = (Entry)o2;
            int result;
            switch(sortColumn) {
                case 0:
                    result =  entry1.colA.compareTo(entry2.colA);
                    break;
                default:
                    result =  entry1.colB.compareTo(entry2.colB);
                    break;
            }
            // Descending order negates the result, so a comparison of -1 becomes 1.
            if(sortMode == SortableModel.SortMode.DESC) {
                result = result * -1;
            }
            return result;
        }
    }

    /**
     * One demo row, holding the text for column 0 and for column 1.
     */
    private static class Entry {
        private String colA;
        private String colB;

        public Entry(String colA, String colB) {
            this.colA = colA;
            this.colB = colB;
        }
    }
}
