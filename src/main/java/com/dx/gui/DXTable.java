/*
 * JTable subclass with a custom header, per-column alignment, a switch to mute selection
 * listeners, and delimited text export. Every constructor ends in configureDXTable, which installs
 * the selection model, drop target, focus listener and default renderer, and then sets configured.
 * setModel reads configured to decide whether to rebuild the columns. Alignments stored by
 * configureColumn are read by DefaultRenderer for each cell, and TableHeader drags write widths
 * straight into the column model. A focus change fires an update over every row, so
 * prepareRenderer can lighten cells while another table or tree has the focus.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.gui.proxies.ExportExcelProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DXTable extends JTable implements ExportExcelProxy, FocusListener {
    /**
     * Its field initializer runs only after JTable's constructor returns, so it is still null
     * while that constructor calls setModel.
     */
    protected MyListSelectionModel mySelectionModel = new MyListSelectionModel();
    private String searchString = "";
    private boolean showHeader = true;
    /**
     * Maps a view column index to a SwingConstants alignment; a column with no entry renders
     * left-aligned.
     */
    private HashMap<Integer, Integer> rendererAlignments = new HashMap<Integer, Integer>();
    /**
     * Stays false while JTable's constructor runs its own setModel, and is true from the end of
     * configureDXTable onward.
     */
    private boolean configured;

    public DXTable() {
        configureDXTable();
    }

    private void configureDXTable() {
        Proxies.applyCapabilities(this, this);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // Runs after the super constructor, so this model replaces any selection model passed to
        // the three-argument constructor.
        this.setSelectionModel(mySelectionModel);
        this.setDropTarget(new DXDropTarget(this));
        this.addFocusListener(this);
        setRenderer(new DefaultRenderer());
        configured = true;
    }

    /**
     * When false, selection changes reach only this table's valueChanged and are not passed to
     * registered listeners.
     */
    public void setFireSelectionChange(boolean fireSelectionChanged) {
        mySelectionModel.setFireSelectionChange(fireSelectionChanged);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (!this.hasFocus()) {
            // The owner comes from KeyboardManager rather than this component. A focused text
            // field or button therefore leaves the colors unchanged.
            Component owner = KeyboardManager.getInstance().getFocusOwner();
            // another table or tree holds the focus: render this one lighter
            if (owner instanceof JTable || owner instanceof JTree) {
                component.setBackground(GuiUtil.brighter(component.getBackground(), 30));
            }
        }
        return component;
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
    }

    @Override
    public void setUI(TableUI ui) {
        super.setUI(ui);
    }

    public DXTable(TableModel dm) {
        super(dm);
        configureDXTable();
    }

    public DXTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        configureDXTable();
    }

    public DXTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        configureDXTable();
    }

    public DXTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        configureDXTable();
    }

    public DXTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        configureDXTable();
    }

    public DXTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        configureDXTable();
    }

    public void configureColumn(int column, String name, int preferredWith) {
        configureColumn(column, name, preferredWith, SwingConstants.LEFT);
    }

    public void configureColumn(int column, String name, int preferredWith, int alignment) {
        // Column is a view index into the column model, which throws if it is out of range.
        TableColumn tableColumn = getColumnModel().getColumn(column);
        tableColumn.setHeaderValue(name);
        tableColumn.setPreferredWidth(preferredWith);
        if (rendererAlignments.containsKey(column)) {
            rendererAlignments.remove(column);
        }
        // A later call for the same column replaces its alignment; the alignment takes effect on
        // the next repaint.
        rendererAlignments.put(column, alignment);
    }

    public int getRowForSearchString(String searchString) {
        return -1;
    }

    /**
     * Should show header? Default is true.
     * */
    protected boolean showHeader() {
        return showHeader;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        // Replaces JTable's version so the scroll pane gets a TableHeader, or no header at all.
        // JTable calls it when the table is added to a scroll pane, so setShowHeader must come
        // before that.
        Container parent = getParent();
        if (parent instanceof JViewport) {
            Container gp = parent.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                if (showHeader()) {
                    scrollPane.setColumnHeaderView(createTableHeader());
                    JViewport header = scrollPane.getColumnHeader();
                    header.setOpaque(true);
                    header.setBackground(Util.getDefaultBackgroundColor());
                }
                Border border = scrollPane.getBorder();
                // Only a missing or look-and-feel border is replaced, so a border the caller set
                // on the scroll pane is kept.
                if (border == null || border instanceof UIResource) {
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
            }
        }
    }

    protected Component createTableHeader() {
        return new TableHeader(getColumnModel());
    }

    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        // Columns are built once here, unless a column model was passed to a constructor, and
        // auto-creation is turned off, so later model structure events keep the current columns,
        // widths and headers.
        if (configured || getAutoCreateColumnsFromModel())
            createDefaultColumnsFromModel();
        setAutoCreateColumnsFromModel(false);
        // Runs after the columns exist, so widths and headers from a ColumnModelCreator overwrite
        // the defaults that createDefaultColumnsFromModel gave.
        tryCreateFromModel(dataModel);
    }

    protected void tryCreateFromModel(TableModel dataModel) {
        if (dataModel instanceof ColumnModelCreator) {
            ColumnModelCreator creator = (ColumnModelCreator) dataModel;
            TableColumnModel cm = getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                // The creator is asked for each column-model position in order, from 0 to the
                // column count minus one.
                cm.getColumn(i).setPreferredWidth(creator.getPrefferedWith(i));
                cm.getColumn(i).setHeaderValue(creator.getHeaderValue(i));
            }
        }
    }

    public void setRenderer(TableCellRenderer renderer) {
        this.setDefaultRenderer(Object.class, renderer);
    }

    public void setEditor(TableCellEditor e) {
        this.setDefaultEditor(Object.class, e);
    }

    /**
     * Walks the current widths from the left. With widths 50 and 80, x = 60 gives column 1. An x
     * exactly on a boundary, such as 0 or 50, fails both strict tests, and any x past the last
     * column also returns -1.
     */
    public int getColumnForX(int x) {
        TableColumnModel tm = getColumnModel();
        int cx = 0;
        for (int i = 0; i < tm.getColumnCount(); i++) {
            if (x > cx && x < cx + tm.getColumn(i).getWidth()) {
                return i;
            }
            cx += tm.getColumn(i).getWidth();
        }
        return -1;
    }

    public void export(File file, String delimiter) throws IOException {
        // Writes one header line, then one line per model row, with fields joined by the
        // delimiter; an existing file is overwritten.
        PrintStream outputStream = new PrintStream(new FileOutputStream(file));
        TableModel tm = getModel();
        TableColumnModel cm = getColumnModel();
        StringBuffer hb = new StringBuffer();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            hb.append(cm.getColumn(i).getHeaderValue());
            if (i < cm.getColumnCount() - 1) {
                hb.append(delimiter);
            }
        }
        outputStream.println(hb.toString());
        for (int i = 0; i < tm.getRowCount(); i++) {
            StringBuffer buf = new StringBuffer();
            for (int j = 0; j < tm.getColumnCount(); j++) {
                Object value = tm.getValueAt(i, j);
                if (value == null) {
                    value = "";
                } else {
                    // Line breaks are stripped so that each model row stays on one output line;
                    // null cells become empty fields.
                    value = value.toString().replace("\n", "").replace("\r", "");
                }
                buf.append(value);
                if (j < tm.getColumnCount() - 1) {
                    buf.append(delimiter);
                }
            }
            outputStream.println(buf.toString());
        }
        outputStream.close();
    }

    public void focusGained(FocusEvent e) {
        // Firing an update over every row makes the table repaint, so prepareRenderer checks the
        // focus again and either applies or drops the lightening.
        tableChanged(new TableModelEvent(getModel(), 0, getModel().getRowCount() - 1));
    }

    public void focusLost(FocusEvent e) {
        tableChanged(new TableModelEvent(getModel(), 0, getModel().getRowCount() - 1));
    }

    /**
     * A single row of labels, one per column, sized to the preferred widths and resized by
     * dragging near a column edge. The labels are built once in the constructor from the header
     * values present at that time.
     */
    private class TableHeader extends JComponent implements MouseListener, MouseMotionListener {
        private TableColumnModel columnModel;
        private ArrayList<JLabel> labels = new ArrayList<JLabel>();
        private int columnToResize = -1;
        private int xStart = -1;
        private JPanel pnlLabels;

        public TableHeader(TableColumnModel model) {
            columnModel = model;
            this.setOpaque(true);
            this.setBackground(Color.white);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels.setOpaque(false);
            add(pnlLabels);
            addMouseListener(this);
            addMouseMotionListener(this);
            this.setOpaque(true);
            Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false, new Insets(0, 3, 0, 0));
            for (int i = 0; i < model.getColumnCount(); i++) {
                Object headerValue = model.getColumn(i).getHeaderValue();
                JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
                // Labels have a fixed height of 18, and their width follows the column's preferred
                // width.
                label.setPreferredSize(new Dimension(model.getColumn(i).getPreferredWidth(), 18));
                label.setOpaque(true);
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setBackground(Util.getDefaultBackgroundColor());
                label.setForeground(Util.getDefaultForegroundColor());
                label.setBorder(labelBorder);
                labels.add(label);
                pnlLabels.add(label);
            }
        }

        /**
         * Column edges are running sums of the preferred widths, and a hit is within 3 pixels on
         * either side. With widths 100 and 60, x from 98 to 102 returns 0 and x from 158 to 162
         * returns 1.
         */
        public int getColumnToResize(int x) {
            int cx = 0;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                cx += columnModel.getColumn(i).getPreferredWidth();
                if (x > cx - 3 && x < cx + 3) {
                    return i;
                }
            }
            return -1;
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                xStart = e.getX();
            }
        }

        public void mouseReleased(MouseEvent e) {
            columnToResize = -1;
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }

        public void mouseDragged(MouseEvent e) {
            if (columnToResize >= 0) {
                int x = e.getX();
                TableColumn column = columnModel.getColumn(columnToResize);
                // The width changes by the movement since the last event, and xStart moves with
                // the mouse. For example, width 100 pressed at x 100 and dragged to 110 gives 110;
                // a further drag back to 105 gives 105.
                int w = column.getPreferredWidth() + (x - xStart);
                xStart = x;
                column.setPreferredWidth(w);
                labels.get(columnToResize).setPreferredSize(new Dimension(w, 18));
                pnlLabels.revalidate();
                pnlLabels.repaint();
            }
        }

        public void mouseMoved(MouseEvent e) {
            // This local shadows the field, so hovering only changes the cursor and never starts a
            // resize.
            int columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Lets the table mute other selection listeners while still updating its own view of the
     * selection.
     */
    protected class MyListSelectionModel extends DefaultListSelectionModel {
        private boolean fireSelectionChange = true;

        public void setFireSelectionChange(boolean fireSelectionChange) {
            this.fireSelectionChange = fireSelectionChange;
        }

        @Override
        protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
            if (fireSelectionChange) {
                super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            } else {
                // The event goes straight to the owning table's valueChanged, which skips the
                // listener list of DefaultListSelectionModel.
                valueChanged(new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting));
            }
        }
    }

    private class DefaultRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // DefaultTableCellRenderer.setBackground also records the color used for unselected
            // cells. Without this reset, a color that prepareRenderer lightened would carry over
            // to the next cell, and with null, super falls back to the table's background.
            setBackground(null);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Integer alignment = rendererAlignments.get(column);
            // Keyed by the view column index, as configureColumn stores it.
            setHorizontalAlignment(alignment != null ? alignment : SwingConstants.LEFT);
            return this;
        }
    }
}
