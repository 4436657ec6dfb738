/*
 * A JTable that wraps any TableModel in a SearchAndSortTableModel, so view rows can differ from
 * rows of the wrapped model; getOrigRow and getMappedRow convert between the two. When the table
 * is the view of a JScrollPane, it installs its own column header: a hidden row of search fields
 * above a row of clickable labels, plus a corner icon that toggles the search row. Typing in a
 * field writes every field's text into a ColumnSearchFilter and re-filters. Clicking a label
 * updates TableSortParameters and re-sorts. Both paths save the selection as wrapped-model rows
 * first and re-select the new view rows afterwards.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SearchAndSortTable extends DXTable {
    /**
     * The JTable constructor calls the overridden setModel, so this wrapper is already set when
     * construction finishes.
     */
    private SearchAndSortTableModel model;

    /**
     * Built only in configureEnclosingScrollPane and only when showHeader() is true, so every use
     * of it checks for null.
     */
    private TableHeader header;

    private CornerButton cornerButton;

    private Color fill = Color.white;

    private TableSortParameters sortParameters = new TableSortParameters();

    private static final Icon SORTING_NONE_ICON = GuiUtil.resize(ImageLoader.loadImageIcon("dx", "empty_11.png"), 9, 8);

    private static final Icon SORTING_DESC_ICON = ImageLoader.loadImageIcon("dx", "sortAsc.png");

    private static final Icon SORTING_ASC_ICON = ImageLoader.loadImageIcon("dx", "sortDesc.png");

    /**
     * Guard against re-entry: while updateFiltering rebuilds the selection, nested calls return at
     * once.
     */
    private boolean filtering = false;

    public SearchAndSortTable() {
        this(new DefaultTableModel());
    }

    /**
     * Auto-resize is off so columns keep their preferred widths, which the custom header also uses
     * to size its labels and fields.
     */
    public SearchAndSortTable(TableModel dataModel) {
        super(dataModel);

        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.setShowGrid(false);
    }

    /**
     * Auto-creation is on only for super.setModel, so JTable builds columns from the wrapper. It
     * is switched off afterwards so that later structure events from the model do not throw away
     * columns that were configured.
     */
    public void setModel(TableModel dataModel) {
        this.setAutoCreateColumnsFromModel(true);

        model = new SearchAndSortTableModel(this, dataModel);
        super.setModel(model);

        this.tryCreateFromModel(dataModel);

        this.setAutoCreateColumnsFromModel(false);
    }

    /**
     * Converts a view row to a row of the wrapped model.
     */
    public int getOrigRow(int row) {
        return model.getOrigRow(row);
    }

    public int getOrigSelectedRow() {
        return model.getOrigRow(this.getSelectedRow());
    }

    /**
     * Converts a wrapped-model row to a view row. updateFiltering treats a negative result as a
     * row that has been filtered out.
     */
    public int getMappedRow(int row) {
        return model.getMappedRow(row);
    }

    /**
     * Overrides JTable's version, which addNotify calls, so the custom TableHeader and corner are
     * installed in place of the default header.
     */
    protected void configureEnclosingScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                // Make certain we are the viewPort's view and not, for
                // example, the rowViewport of a TableScrollPane.
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                // The row header is a fixed 18 px wide, the same width as the corner's 18x18 icon
                // label.
                if (showHeader()) {
                    header = new TableHeader(getColumnModel());

                    scrollPane.setColumnHeaderView(header);

                    JPanel rowHeader = new JPanel();
                    rowHeader.setOpaque(true);
                    rowHeader.setBackground(fill);
                    rowHeader.setPreferredSize(new Dimension(18, -1));
                    scrollPane.setRowHeaderView(rowHeader);
                }

                if (viewport instanceof StripedViewport) {
                    ((StripedViewport) viewport).drawFirstLine(true);
                }

                // The corner is installed even when there is no header. Its click handler checks
                // header for null.
                cornerButton = new CornerButton();
                scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerButton);

                // Only an absent border or a look-and-feel default border is replaced, so a border
                // the caller set is kept.
                Border b = scrollPane.getBorder();
                if (b == null || b instanceof UIResource) {
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
            }
        }
    }

    /**
     * Does nothing when there is no header or the search row is already hidden. Otherwise it hides
     * the row and removes the header's filter from the model.
     */
    public void hideSearchFields() {
        if (header != null && header.showingSearchFields) {
            cornerButton.dummy.setVisible(false);
            header.hideSearchFields();
            model.removeFilter(header.filter);
        }
    }

    public void showSearchFields() {
        if (header != null && !header.showingSearchFields) {
            cornerButton.dummy.setVisible(true);
            header.showSearchFields();
            model.addFilter(header.filter);
        }
    }

    /**
     * Example: view rows 2 and 5 are selected, with wrapped rows 7 and 12. After filtering hides
     * 12 and moves 7 to view row 1, row 1 is selected with events off, and one event is then fired
     * for old index 5.
     */
    public void updateFiltering() {
        if (model != null && !filtering) {
            filtering = true;
            int[] selectedRows = this.getSelectedRows();
            ArrayList<SelectionEntry> selectionEntries = new ArrayList<>();
            for (int i = 0; i < selectedRows.length; i++) {
                int selectedRow = selectedRows[i];
                // The wrapped row is saved because view indices change once the model re-filters.
                selectionEntries.add(new SelectionEntry(selectedRow, this.getOrigRow(selectedRow)));
            }

            ArrayList<SelectionEntry> notReselected = new ArrayList<>();

            // Firing is off while the selection is cleared and rebuilt, so listeners do not see
            // the intermediate empty selection.
            mySelectionModel.setFireSelectionChange(false);
            mySelectionModel.clearSelection();

            model.updateFiltering();

            for (int i = 0; i < selectionEntries.size(); i++) {
                SelectionEntry entry = selectionEntries.get(i);
                int selectedRow = this.getMappedRow(entry.origRow);
                if (selectedRow >= 0) {
                    mySelectionModel.addSelectionInterval(selectedRow, selectedRow);
                } else {
                    notReselected.add(entry);
                }
            }

            mySelectionModel.setFireSelectionChange(true);

            // Rows that vanished are reported one at a time at their old view index, with
            // isAdjusting false, so listeners learn they were deselected.
            for (int i = 0; i < notReselected.size(); i++) {
                SelectionEntry entry = notReselected.get(i);
                mySelectionModel.fireValueChanged(entry.mappedRow, entry.mappedRow, false);
            }

            GuiUtil.scrollVerticallyTo(this, this.getSelectedRow());

            filtering = false;
        }
    }

    public void addFilter(TableSearchFilter filter) {
        model.addFilter(filter);
    }

    /**
     * A view row and its wrapped-model row, captured before the view is rebuilt.
     */
    private class SelectionEntry {
        int mappedRow;

        int origRow;

        public SelectionEntry(int mappedRow, int origRow) {
            this.mappedRow = mappedRow;
            this.origRow = origRow;
        }
    }

    /**
     * The upper-left corner of the scroll pane. A left click on its search icon toggles the search
     * row, repeating the steps of showSearchFields and hideSearchFields, so the two must stay in
     * step.
     */
    private class CornerButton extends JPanel {
        /**
         * A borderless field stacked above the icon. It is visible exactly while the search row is
         * visible.
         */
        private JTextField dummy;

        public CornerButton() {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            final JLabel label = new JLabel(GuiUtil.resize(ImageLoader.loadImageIcon("dx", "search.png"), 11, 11));
            label.setOpaque(true);
            label.setBackground(Util.getDefaultBackgroundColor());

            label.setBorder(new LineBorder(Color.lightGray, false, false, true, false, new Insets(3, 3, 4, 4)));

            dummy = new JTextField();
            dummy.setBorder(new EmptyBorder(0, 0, 0, 0));
            dummy.setVisible(false);

            this.add(dummy);
            this.add(label);
            label.setPreferredSize(new Dimension(18, 18));
            this.setOpaque(true);
            this.setBackground(fill);

            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e) && header != null) {
                        if (header.showingSearchFields) {
                            dummy.setVisible(false);
                            header.hideSearchFields();
                            model.removeFilter(header.filter);
                        } else {
                            dummy.setVisible(true);
                            header.showSearchFields();
                            model.addFilter(header.filter);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stands in for the table's column header as a vertical box. Fields and labels are created
     * once, from the column count at construction, and are indexed by column position. They sit
     * left to right with no gaps, each sized from its column's preferred width. Document events
     * drive searching, clicks drive sorting, and a press and drag near a column's right edge
     * resizes that column.
     */
    private class TableHeader extends JComponent implements DocumentListener, MouseListener, MouseMotionListener {
        private TableColumnModel columnModel;

        private ArrayList<JTextField> textFields = new ArrayList<>();

        private ArrayList<JLabel> labels = new ArrayList<>();

        /**
         * A single filter holding one entry per column, written by doSearch.
         */
        private ColumnSearchFilter filter;

        /**
         * Column whose right edge the current drag started on, or -1 when no resize is under way.
         */
        private int columnToResize = -1;

        /**
         * X position of the last press or drag event; each drag applies only the change since this
         * value.
         */
        private int xStart = -1;

        private JPanel pnlTextFields, pnlLabels;

        /**
         * The outer class reads this directly to decide whether to show or hide.
         */
        private boolean showingSearchFields = false;

        public TableHeader(TableColumnModel columnModel) {
            this.columnModel = columnModel;
            this.setOpaque(true);
            this.setBackground(Color.white);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            pnlTextFields = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels.setOpaque(false);
            pnlTextFields.setOpaque(false);
            pnlTextFields.setVisible(false);

            this.add(pnlTextFields);
            this.add(pnlLabels);

            addMouseListener(this);
            addMouseMotionListener(this);

            filter = new ColumnSearchFilter(columnModel.getColumnCount());

            final LineBorder txtBorder = new LineBorder(false, true, true, false, new Insets(0, 2, 0, 2));
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                JTextField textField = new JTextField();
                TableColumn column = columnModel.getColumn(i);
                int preferredWidth = column.getPreferredWidth();
                textField.setPreferredSize(new Dimension(preferredWidth, 18));
                if (i == 0) {
                    textField.setBorder(new LineBorder(false, true, true, true, new Insets(0, 2, 0, 2)));
                } else {
                    textField.setBorder(txtBorder);
                }
                pnlTextFields.add(textField);
                textField.getDocument().addDocumentListener(this);
                textFields.add(textField);
            }

            final Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false);
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                Object headerValue = columnModel.getColumn(i).getHeaderValue();
                // A null header value gives an empty label.
                JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
                label.setPreferredSize(new Dimension(columnModel.getColumn(i).getPreferredWidth(), 18));
                label.setOpaque(true);
                label.setIcon(SORTING_NONE_ICON);
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setBackground(Util.getDefaultBackgroundColor());
                label.setForeground(Util.getDefaultForegroundColor());
                label.setBorder(labelBorder);
                labels.add(label);
                pnlLabels.add(label);
            }
        }

        /**
         * Unlike showSearchFields this does not check the flag. Field text is kept, so it is still
         * there when the row is shown again.
         */
        public void hideSearchFields() {
            pnlTextFields.setVisible(false);
            showingSearchFields = false;
            this.revalidate();
            this.repaint();
        }

        /**
         * Assumes at least one column, since it focuses textFields.get(0).
         */
        public void showSearchFields() {
            if (!showingSearchFields) {
                pnlTextFields.setVisible(true);
                showingSearchFields = true;
                textFields.get(0).requestFocusInWindow();
                this.revalidate();
                this.repaint();
            }
        }

        /**
         * Every field's text is copied, not just the field that changed, and then the whole table
         * is re-filtered. Each document event triggers one full pass.
         */
        private void doSearch() {
            for (int i = 0; i < textFields.size(); i++) {
                filter.update(i, textFields.get(i).getText());
            }

            updateFiltering();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            doSearch();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doSearch();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doSearch();
        }

        /**
         * Adds preferred widths to find each column's right edge and returns the first column
         * whose edge is within 2 px of x. Example: with widths 100 and 140 the edges are at 100
         * and 240. x = 98 to 102 gives 0, x = 239 gives 1, and x = 103 gives -1.
         */
        public int getColumnToResize(int x) {
            int colStart = 0;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                colStart += columnModel.getColumn(i).getPreferredWidth();
                if (x > colStart - 3 && x < colStart + 3) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Column widths come from the column model, so after a drag-resize the click lands on
            // the resized column.
            int column = columnModel.getColumnIndexAtX(e.getX());
            if (column >= 0) {
                // getSelectedRows resolves to the outer table. Each entry is overwritten in place
                // with its wrapped row before the sort changes the mapping.
                int[] selectedRows = getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    int selectedRow = selectedRows[i];
                    selectedRows[i] = SearchAndSortTable.this.getOrigRow(selectedRow);
                }

                sortParameters.updateSorting(column);

                labels.get(column).setIcon(getIcon(sortParameters.getSortMode(column)));

                // Every label is rewritten, not just the clicked one, because each column's sort
                // description is read again after the update.
                for (int i = 0; i < labels.size(); i++) {
                    JLabel label = labels.get(i);
                    label.setText(columnModel.getColumn(i).getHeaderValue() + sortParameters.getSortDescription(i));
                }
                model.updateSorting(sortParameters);

                mySelectionModel.setFireSelectionChange(false);
                mySelectionModel.clearSelection();
                // The saved wrapped rows are mapped back to their new view positions and re-added
                // while firing is off.
                for (int i = 0; i < selectedRows.length; i++) {
                    int selectedRow = SearchAndSortTable.this.getMappedRow(selectedRows[i]);
                    mySelectionModel.addSelectionInterval(selectedRow, selectedRow);
                }
                GuiUtil.scrollVerticallyTo(SearchAndSortTable.this, SearchAndSortTable.this.getSelectedRow());
                mySelectionModel.setFireSelectionChange(true);
            }
        }

        // sort modes as reported by TableSortParameters.getSortMode
        private Icon getIcon(int sorting) {
            // Any mode other than ASCENDING or DESCENDING gets the blank icon.
            switch (sorting) {
            case TableSortParameters.ASCENDING:
                return SORTING_ASC_ICON;

            case TableSortParameters.DESCENDING:
                return SORTING_DESC_ICON;

            default:
                return SORTING_NONE_ICON;
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // A press away from any edge leaves columnToResize at -1, so the following drag does
            // nothing.
            columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                xStart = e.getX();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            columnToResize = -1;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Restores the cursor that mouseMoved may have set to the resize arrow.
            setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (columnToResize >= 0) {
                int x = e.getX();

                TableColumn column = columnModel.getColumn(columnToResize);
                // Example: width 100, press at x = 100. Dragging to 110 gives 110 and moves xStart
                // to 110; a later drag to 115 gives 115.
                int width = column.getPreferredWidth() + (x - xStart);
                xStart = x;

                column.setPreferredWidth(width);
                // The field and label get the same width so they stay aligned with the column.
                textFields.get(columnToResize).setPreferredSize(new Dimension(width, 18));
                labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));

                pnlLabels.revalidate();
                pnlLabels.repaint();

                pnlTextFields.revalidate();
                pnlTextFields.repaint();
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
     * Demo that shows a two-column test model in a StripedScrollPane inside a 400x300 frame.
     */
    public static void main(String[] args) {
        SearchAndSortTable table = new SearchAndSortTable();
        table.setModel(new TestModel());
        table.configureColumn(0, "Frukt", 100);
        table.configureColumn(1, "Farge", 140);

        GuiUtil.createFrame(new StripedScrollPane(table), 400, 300);
    }

    /**
     * The row and column counts are fixed at 5 and 2 to match the data array.
     */
    private static class TestModel extends AbstractTableModel {

        private String[][] data = { { "Epler", "Rød" }, { "Epler", "Grønn" }, { "Bananer", "Gul" }, { "Honningmelon", "Grønn" }, { "Vannmelon", "Gul" } };

        @Override
        public int getRowCount() {
            return 5;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return data[rowIndex][columnIndex];
        }

    }

}
