/*
 * A table that wraps its model in a SearchAndSortTableModel so rows can be filtered by per-column
 * text fields and sorted by clicking column labels, while keeping the selection on the same
 * underlying rows. Once inside a scroll pane it installs its own header (labels plus a hidden row
 * of search fields), a blank row header and a corner button that toggles the search fields. Typing
 * updates a ColumnSearchFilter and calls updateFiltering; clicking a label updates
 * TableSortParameters and re-sorts. Both paths turn selected rows into original-model indexes
 * before the model changes, mute selection events while rebuilding, and map them back afterwards.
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
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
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
    private SearchAndSortTableModel model; 
    private TableHeader header;
    private CornerButton cornerButton;
    private Color fill = Color.white;
    
    private TableSortParameters sortParameters = new TableSortParameters();
    private static final Icon SORTING_NONE_ICON = GuiUtil.resize(ImageLoader.loadImageIcon("dx", "empty_11.png"), 9, 8);
    private static final Icon SORTING_DESC_ICON = ImageLoader.loadImageIcon("dx", "sortAsc.png");
    private static final Icon SORTING_ASC_ICON = ImageLoader.loadImageIcon("dx", "sortDesc.png");
    
    /**
     * Set while updateFiltering runs, so a nested call made during it returns at once.
     */
    private boolean filtering = false;
    
	public SearchAndSortTable() {
	    this(new DefaultTableModel());
    }
    
	public SearchAndSortTable(TableModel dataModel) {
		super(dataModel);
        setAutoResizeMode(AUTO_RESIZE_OFF);
		setShowGrid(false);
	}
	
	/**
	 * Every model passed in is wrapped, so the table's own model is the SearchAndSortTableModel.
	 * Column auto-creation is on only for this call and is then switched off, so later structure
	 * changes keep the columns configured after it.
	 */
	public void setModel(TableModel dataModel) {
	    setAutoCreateColumnsFromModel(true);
	    
	    model = new SearchAndSortTableModel(this, dataModel);
	    
	    super.setModel(model);

		tryCreateFromModel(dataModel);
		setAutoCreateColumnsFromModel(false);
	}
    
    /**
     * getOrigRow turns a visible row into its index in the wrapped model; getMappedRow goes the
     * other way and gives a negative value for a row hidden by the filters.
     */
    public int getOrigRow(int row) {
        return model.getOrigRow(row);
    }
    
    public int getOrigSelectedRow() {
        return model.getOrigRow(getSelectedRow());
    }
                                                                 
    public int getMappedRow(int row) {
        return model.getMappedRow(row);
    }
    
    /**
     * Replaces JTable's standard header setup with the custom TableHeader, and only when this
     * table is the viewport's main view.
     */
    protected void configureEnclosingScrollPane() {
        Container parent = getParent(); 
        if (parent instanceof JViewport) {
            Container gp = parent.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                JViewport viewport = scrollPane.getViewport();
                //Make certain we are the viewport's view and not, for
                //example, the rowHeaderView of the scrollPane -
                //an implementor of fixed columns might do this.
                if (viewport == null || viewport.getView() != this) {
                    return;
                }

                if (showHeader()) {
                    header = new TableHeader(getColumnModel());
                    
                    scrollPane.setColumnHeaderView(header);
                    
                    JPanel rowHeader = new JPanel();
                    rowHeader.setOpaque(true);
                    rowHeader.setBackground(fill);
                    // 18 pixels wide, the same as the corner label, so the corner lines up with
                    // the row header.
                    rowHeader.setPreferredSize(new Dimension(18, -1));
                    scrollPane.setRowHeaderView(rowHeader);
                }

                if (viewport instanceof StripedViewport) {
                    ((StripedViewport) viewport).drawFirstLine(true);
                }
                
                // The corner button toggles the search fields when the custom header was created.
                cornerButton = new CornerButton();
                // Installed even without the custom header; its click handler then does nothing
                // because header is null.
                scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, cornerButton);

                Border border = scrollPane.getBorder();
                if (border == null || border instanceof UIResource) {
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
	        }
	    }
    }
    
    /**
     * Acts only when the custom header exists and the fields are in the opposite state, so
     * repeated calls are harmless. The corner's hidden field is toggled in step so the corner
     * grows and shrinks with the header's extra row.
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
    
    private class CornerButton extends JPanel {
        // hidden field shown together with the search fields
        private JTextField dummy;
        public CornerButton() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JLabel label = new JLabel(GuiUtil.resize(ImageLoader.loadImageIcon("dx", "search.png"), 11, 11));
            label.setOpaque(true);
            label.setBackground(Util.getDefaultBackgroundColor());
            label.setBorder(new LineBorder(Color.lightGray, false, false, true, false, new Insets(3, 3, 4, 4)));
            dummy = new JTextField();
            dummy.setBorder(new EmptyBorder(0, 0, 0, 0));
            dummy.setVisible(false);
            add(dummy);
            add(label);
            label.setPreferredSize(new Dimension(18, 18));
            setOpaque(true);
            setBackground(fill);
            
            label.addMouseListener(new MouseAdapter() {
                // Left clicks toggle the search row the same way as hideSearchFields and
                // showSearchFields, adding or removing the header's filter on the model.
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
     * Two stacked FlowLayout rows, text fields above labels, one of each per column and sized to
     * its preferred width. It handles its own column resizing by dragging within a few pixels of a
     * column's right edge, and sorting by clicking. The fields and labels are built once from the
     * columns present at construction.
     */
    private class TableHeader extends JComponent implements DocumentListener, MouseListener, MouseMotionListener {
        private TableColumnModel columnModel;
        private ArrayList<JTextField> textFields = new ArrayList<JTextField>();
        private ArrayList<JLabel> labels = new ArrayList<JLabel>();
        private ColumnSearchFilter filter;
        /**
         * -1 means no resize drag is in progress; xStart holds the mouse x from the last drag
         * event.
         */
        private int columnToResize = -1;
        private int xStart = -1;
        private JPanel pnlTextFields;
        private JPanel pnlLabels;
        
        private boolean showingSearchFields = false;
        
        public TableHeader(TableColumnModel columnModel) {
            this.columnModel = columnModel;
            setOpaque(true);
            setBackground(Color.white);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            pnlTextFields = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels.setOpaque(false);
            pnlTextFields.setOpaque(false);
            
            pnlTextFields.setVisible(false);
            
            add(pnlTextFields);
            add(pnlLabels);
            
            addMouseListener(this);
            addMouseMotionListener(this);
            
            // One filter slot per column, using the same index as the text fields.
            filter = new ColumnSearchFilter(columnModel.getColumnCount());

            LineBorder txtBorder = new LineBorder(false, true, true, false, new Insets(0, 2, 0, 2));
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                JTextField textField = new JTextField();
                TableColumn column = columnModel.getColumn(i);
                int preferredWidth = column.getPreferredWidth();
                textField.setPreferredSize(new Dimension(preferredWidth, 18));
                // The first field gets a border with one more side set than the shared border used
                // by the other fields.
                if (i == 0) {
                    textField.setBorder(new LineBorder(false, true, true, true, new Insets(0, 2, 0, 2)));
                } else {
                    textField.setBorder(txtBorder);
                }
                
                pnlTextFields.add(textField);
                textField.getDocument().addDocumentListener(this);
                
                textFields.add(textField);
            }
            
            Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false);
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                Object headerValue = columnModel.getColumn(i).getHeaderValue();
                // A null header value shows as an empty label.
                JLabel label = new JLabel(headerValue == null ? "" : headerValue.toString());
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
        
        public void hideSearchFields() {
            pnlTextFields.setVisible(false);
            showingSearchFields = false;
            revalidate();
            repaint();
        }
        
        public void showSearchFields() {
            if (!showingSearchFields) {
                pnlTextFields.setVisible(true);
                showingSearchFields = true;
                (textFields.get(0)).requestFocusInWindow();
                revalidate();
                repaint();
            }
        }
        
        /**
         * Every field's text is pushed into the filter on each edit, whichever field changed, and
         * then the table is refiltered.
         */
        private void doSearch() {
            for (int i = 0; i < textFields.size(); i++) {
                filter.update(i, textFields.get(i).getText());
            } 
            updateFiltering();
        }
        
        public void insertUpdate(DocumentEvent e) {
            doSearch();
        }
        
        public void removeUpdate(DocumentEvent e) {
            doSearch();
        }
        
        public void changedUpdate(DocumentEvent e) {
            doSearch();
        }
        
        /**
         * Walks the cumulative right edges of the columns' preferred widths and returns the column
         * whose edge lies within 2 pixels of x. With widths 100 and 140 the edges are 100 and 240:
         * x 98 to 102 gives column 0, x 238 to 242 gives column 1, and x 97 gives -1.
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
        
        /**
         * Clicking a column cycles its sort. Selected rows are converted to original indexes
         * first, so after re-sorting they can be reselected at their new positions. Selection
         * events stay muted while rebuilding, and the view then scrolls to the first selected row.
         */
        public void mouseClicked(MouseEvent e) {
            int column = columnModel.getColumnIndexAtX(e.getX());
            if (column >= 0) {
                int[] selectedRows = getSelectedRows();

                for (int i = 0; i < selectedRows.length; i++) {
                    int selectedRow = selectedRows[i];
                    selectedRows[i] = getOrigRow(selectedRow);
                }

                sortParameters.updateSorting(column);
                
                // Only the clicked column's icon changes, but every label's text is rebuilt from
                // its header value plus its sort description from sortParameters.
                labels.get(column).setIcon(getIcon(sortParameters.getSortMode(column)));
                for (int i = 0; i < labels.size(); i++) {
                    JLabel label = labels.get(i);
                    label.setText(columnModel.getColumn(i).getHeaderValue() + sortParameters.getSortDescription(i));    
                }

                model.updateSorting(sortParameters);

                mySelectionModel.setFireSelectionChange(false);

                mySelectionModel.clearSelection();
                for (int i = 0; i < selectedRows.length; i++) {
                    int selectedRow = getMappedRow(selectedRows[i]);
                    mySelectionModel.addSelectionInterval(selectedRow, selectedRow);
                }

                GuiUtil.scrollVerticallyTo(SearchAndSortTable.this, getSelectedRow());
                mySelectionModel.setFireSelectionChange(true);
            }
        }
        
        /**
         * Any mode other than ascending or descending shows the blank icon.
         */
        private Icon getIcon(int sorting) {
            switch (sorting) {
                case TableSortParameters.ASCENDING: return SORTING_ASC_ICON;
                
                case TableSortParameters.DESCENDING: return SORTING_DESC_ICON;
            }
            
            return SORTING_NONE_ICON;
        }
        
        public void mousePressed(MouseEvent e) {
            // A drag only resizes if the press landed on a column edge; otherwise columnToResize
            // stays -1.
            columnToResize = getColumnToResize(e.getX());
            
            if (columnToResize >= 0) {
                xStart = e.getX();
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            columnToResize = -1;
        }
        
        public void mouseEntered(MouseEvent e) {}
        
        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }
        
        /**
         * Width changes by the movement since the last event, and xStart then moves to the current
         * x, so each event adds only its own step. From width 100 with a press at x 100, dragging
         * to 110 gives 110 and then back to 105 gives 105. The field and label of that column are
         * resized to match.
         */
        public void mouseDragged(MouseEvent e) {
            if (columnToResize >= 0) {
                int x = e.getX();
                TableColumn column = columnModel.getColumn(columnToResize);
                int width = column.getPreferredWidth() + (x - xStart);
                xStart = x;
                
                column.setPreferredWidth(width);
                textFields.get(columnToResize).setPreferredSize(new Dimension(width, 18));
                labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));
                pnlLabels.revalidate();
                pnlLabels.repaint();
                pnlTextFields.revalidate();
                pnlTextFields.repaint();
            }
        }
        
        /**
         * Shows the resize cursor when the mouse is over a column edge, using the same edge test
         * as mousePressed.
         */
        public void mouseMoved(MouseEvent e) {
            int columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }
    
    /**
     * Pairs a row's view index from before refiltering with its original-model index.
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
     * Records each selected row's view and original index, mutes selection events, clears the
     * selection and refilters. It then reselects the rows still visible. After events are turned
     * back on, each row that was filtered out gets a deselection event at its old view index so
     * listeners learn it lost the selection. Before setModel, or while a call is already running,
     * it does nothing.
     */
    public void updateFiltering() {
        if (model != null && !filtering) {
            filtering = true;

            int[] selectedRows = getSelectedRows();

            ArrayList<SelectionEntry> selectionEntries = new ArrayList<SelectionEntry>();
            for (int i = 0; i < selectedRows.length; i++) {
                int selectedRow = selectedRows[i];
                selectionEntries.add(new SelectionEntry(selectedRow, getOrigRow(selectedRow)));
            }
            
            ArrayList<SelectionEntry> notReselected = new ArrayList<SelectionEntry>();
            mySelectionModel.setFireSelectionChange(false);
            mySelectionModel.clearSelection();

            model.updateFiltering();

            for (int i = 0; i < selectionEntries.size(); i++) {
                SelectionEntry entry = selectionEntries.get(i);
                int selectedRow = getMappedRow(entry.origRow);
                if (selectedRow >= 0) {
                    mySelectionModel.addSelectionInterval(selectedRow, selectedRow);
                } else {
                    notReselected.add(entry);
                }
            }

            mySelectionModel.setFireSelectionChange(true);
            
            for (int i = 0; i < notReselected.size(); i++) {
                SelectionEntry entry = notReselected.get(i);
                mySelectionModel.fireValueChanged(entry.mappedRow, entry.mappedRow, false);
            }
            
            GuiUtil.scrollVerticallyTo(SearchAndSortTable.this, getSelectedRow());

            filtering = false;
        }        
    }
    
    /**
     * Unlike updateFiltering there is no null check here, so setModel must have run first.
     */
    public void addFilter(TableSearchFilter filter) {
        model.addFilter(filter);
    } 
    
    /**
     * Small demo that shows a two-column sample table in a striped scroll pane.
     */
    public static void main(String args[]) {
        SearchAndSortTable table = new SearchAndSortTable();
        table.setModel(new TestModel());
        table.configureColumn(0, "Frukt", 100);
        table.configureColumn(1, "Farge", 140);
        
        GuiUtil.createFrame(new StripedScrollPane(table), 400, 300); 
    }
    
    private static class TestModel extends AbstractTableModel {
        private String[][] data = new String[][] {
            new String[] {"Epler", "Rød"},
            new String[] {"Epler", "Grønn"},
            new String[] {"Bananer", "Gul"},
            new String[] {"Honningmelon", "Grønn"},
            new String[] {"Vannmelon", "Gul"}
        };
        /**
         * The row and column counts are fixed to match the five two-column rows of data.
         */
        public int getRowCount() {
            return 5;
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            return data[rowIndex][columnIndex]; 
        }
    }
}
