package com.dx.treetable;

import com.dx.common.GuiUtil;
import com.dx.common.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This example shows how to create a simple JTreeTable
 * component, by using a JTree as a renderer for the
 * cells in a particular column in the JTable.
 */

public class JTreeTable extends JTable {
    /** A subclass of JTree. */
    protected TreeTableCellRenderer tree;

    private TreeTableModelAdapter treeModelAdapter;

    private boolean showLines;

    public JTreeTable(TreeTableModel treeTableModel) {
	this(treeTableModel, true);
    }

    public JTreeTable(TreeTableModel treeTableModel, boolean showLines) {
	super();

	// Must be set before the renderer is built, because the JTree constructor already calls setUI,
	// which reads this flag.
	this.showLines = showLines;

	// The tree field is assigned here, so it is usable in the steps below.
	treeModelAdapter = new TreeTableModelAdapter(treeTableModel, tree = new TreeTableCellRenderer(treeTableModel));

        // Install the adapter as the table model.
        super.setModel(treeModelAdapter);

	// Force the JTable and JTree to share their row selection
	// models.
	tree.setSelectionModel(new DefaultTreeSelectionModel() {
	    {
		// This runs after the DefaultTreeSelectionModel constructor, so the table adopts the
		// tree's own list selection model and both share one row selection.
		JTreeTable.this.setSelectionModel(listSelectionModel);
	    }
	});

        // Make the tree and table row heights the same.
	tree.setRowHeight(getRowHeight());

        // Columns whose class is TreeTableModel are painted by the tree.
        setDefaultRenderer(TreeTableModel.class, tree);

	// No grid.
        setShowGrid(false);

	// No intercell spacing
        setIntercellSpacing(new Dimension(0, 0));
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        int x = e.getX();
	int column = getColumnForX(x);
	int row    = getRowForY(e.getY());

	boolean continueProcessing = true;

	if (column >= 0 && row >= 0 && getColumnClass(column) == TreeTableModel.class) {
	    Rectangle r = tree.getUI().getPathBounds(tree, tree.getPathForRow(row) );
	    // Clicks just left of the node (on the expand handle) go to the tree.
	    if (x > r.x - 20 && x < r.x) {
		e.setSource(tree);
		tree.doProcessMouseEvent(e);
		continueProcessing = false;
	    }
	}

	// The source is restored even when the tree consumed the event.
	e.setSource(JTreeTable.this);
	if (continueProcessing) {
	    super.processMouseEvent(e);
	}
    }

    /**
     * The rule is strict on both sides: with widths 100 and 50, x=120 gives 1, while x=100 or
     * x=150 gives -1.
     */
    public int getColumnForX(int x) {
	TableColumnModel m = getColumnModel();
	int w = 0;
	for (int i = 0; i < m.getColumnCount(); i++) {
	    if (x > w && x < (w + m.getColumn(i).getWidth())) {
		return i;
	    }
	    w += m.getColumn(i).getWidth();
	}
	return -1;
    }

    /**
     * Assumes every row has the table's row height; with h=16, y=40 gives row 2 (32 < 40 < 48).
     */
    public int getRowForY(int y) {
	TableModel m = getModel();
	int h = getRowHeight();
	for (int i = 0; i < m.getRowCount(); i++) {
	    if (y > i * h && y < i * h + h) {
		return i;
	    }
	}
	return -1;
    }

    /*
     * Returning -1 for the editing row when the tree column is edited
     * ensures the UI never tries to paint an editor there.
     */
    @Override
    public int getEditingRow() {
        return (getColumnClass(editingColumn) == TreeTableModel.class) ?  -1 : editingRow;
    }

    /**
     * A TableCellRenderer that displays a JTree.
     */

    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
	/**
	 * The row last handed to the renderer, used by paint to pick the slice shown.
	 */
	protected int visibleRow;

	public TreeTableCellRenderer(TreeModel model) {
            super(model);
	}

	@Override
	public void setUI(TreeUI ui) {
	    if (!showLines) {
		super.setUI(new BasicTreeUI() {
			@Override
			protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) {
			}

			@Override
			protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
			}
		    });
	    } else {
		super.setUI(ui);
	    }
	}

	/**
	 * This is overriden to set the height to match that of the JTable.
	 */
	@Override
        public void setBounds(int x, int y, int w, int h) {
            // The tree always spans the whole table height from y=0, so every row is laid out;
            // paint then shifts to the wanted row.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

	/**
	 * Shifts the painting so that the row being rendered is visible.
	 */
        @Override
        public void paint(Graphics g) {
            // Row 3 at height 16 shifts the drawing up 48 pixels.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

	public void doProcessMouseEvent(MouseEvent e) {
	    processMouseEvent(e);
	}

	/**
	 * Sets the background according to selection and focus and
	 * remembers the row to paint.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    if (isSelected) {
		Component c = DefaultFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// A selected row gets the lighter shade while another table or tree holds focus.
		if (!table.hasFocus() && (c instanceof JTable || c instanceof JTree)) {
		    setBackground(GuiUtil.brighter(Util.background, 30));
		} else {
		    setBackground(Util.background);
		}
	    } else {
		setBackground(table.getBackground());
	    }
            visibleRow = row;
            return this;
        }
    }

    public JTableHeader doCreateTableHeader() {
	createDefaultTableHeader();
	return tableHeader;
    }

    public void setTableHeader(JTableHeader header) {
	// Every header installed through this method has column reordering turned off.
	header.setReorderingAllowed(false);
        super.setTableHeader(header);
    }

    public TreePath getPathForRow(int row) {
	return tree.getPathForRow(row);
    }

    public JTree getTree() {
	return tree;
    }

    public static void main(String[] args) {
	GuiUtil.createFrame(new JScrollPane(new JTreeTable(new FileSystemModel())), 400, 300);
    }
}
