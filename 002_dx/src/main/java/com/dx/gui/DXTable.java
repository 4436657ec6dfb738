/*
 * Extends JTable with a flat look (no grid, no cell spacing, no auto-resize), its own column
 * header, per-column alignment, focus-dependent cell tinting and plain-text export. Every
 * constructor runs configureDXTable after the JTable constructor, and that sets the configured
 * flag which setModel checks. Focus changes fire a full-table update, so that prepareRenderer can
 * brighten cells while another table or tree owns focus. DefaultRenderer resets its background on
 * each call so the tint never builds up. configureColumn stores alignments that the renderer reads
 * by view column, and configureEnclosingScrollPane installs TableHeader in place of the standard
 * JTableHeader.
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
	 * configureDXTable installs this as the selection model, replacing any model passed to a
	 * constructor; setFireSelectionChange mutes it.
	 */
	protected MyListSelectionModel mySelectionModel = new MyListSelectionModel();
	private String searchString = "";
	private boolean showHeader = true;
	/**
	 * Alignment per view column index as a SwingConstants value such as JLabel.LEFT; columns
	 * without an entry render left aligned.
	 */
	private HashMap<Integer, Integer> rendererAlignments = new HashMap<Integer, Integer>();
	/**
	 * Is still false while the JTable constructor runs, because configureDXTable only executes
	 * after super returns, and JTable's constructor already calls setModel; setModel uses this to
	 * tell construction apart from later model swaps.
	 */
	private boolean configured;
	
	public DXTable() {
		configureDXTable();
	}
	
	/**
	 * Must run once after every JTable constructor. It sets the default renderer for Object cells,
	 * the drop target and the focus listener before marking the table as configured.
	 */
	private void configureDXTable() {
		Proxies.applyCapabilities(this, this);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		setSelectionModel(mySelectionModel);
		setDropTarget(new DXDropTarget(this));
		addFocusListener(this);
		setRenderer(new DefaultRenderer());
		configured = true;
	}
	
	/**
	 * When false, a selection change reaches only this table's valueChanged and not the other
	 * listeners on the selection model.
	 */
	public void setFireSelectionChange(boolean fireSelectionChanged) {
		mySelectionModel.setFireSelectionChange(fireSelectionChanged);
	}
	
	/**
	 * This is read by configureEnclosingScrollPane, which JTable calls when the table is added to
	 * a scroll pane, so set it before that happens.
	 */
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}
	
	/**
	 * When this table lacks focus but keyboard focus is in another JTable or JTree, the cell
	 * background is passed through GuiUtil.brighter with 30. This happens for every cell on every
	 * paint.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component rendererComponent = super.prepareRenderer(renderer, row, column);
		if (!hasFocus()) {
			Component focusOwner = KeyboardManager.getInstance().getFocusOwner();
			if (focusOwner instanceof JTable || focusOwner instanceof JTree) {
				rendererComponent.setBackground(GuiUtil.brighter(rendererComponent.getBackground(), 30));
			}
		}
		return rendererComponent;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
	}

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
		configureColumn(column, name, preferredWith, JLabel.LEFT);
	}
	
	/**
	 * column is a view index into the column model. The header value and width are set at once,
	 * and the alignment is used on the next render. A TableHeader that is already built keeps its
	 * old label text, because its labels are only filled in its constructor.
	 */
	public void configureColumn(int column, String name, int preferredWith, int alignment) {
		getColumnModel().getColumn(column).setHeaderValue(name);
		getColumnModel().getColumn(column).setPreferredWidth(preferredWith);
		if (rendererAlignments.containsKey(column))
			rendererAlignments.remove(column);
		rendererAlignments.put(column, alignment);
	}
	
	public int getRowForSearchString(String searchString) {
		return -1;
	}
	
	protected boolean showHeader() {
		return showHeader;
	}

	/**
	 * Acts only when the table is the view of a JScrollPane's viewport. It installs
	 * createTableHeader's component if showHeader() allows it, and replaces the border only when
	 * it is null or a look-and-feel default, so a border set by the caller stays.
	 */
	protected void configureEnclosingScrollPane() {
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
				if (border == null || border instanceof UIResource) {
					scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
				}
			}
		}
	}
		
	/**
	 * Subclasses may return another component; it becomes the scroll pane's column header view.
	 */
	protected Component createTableHeader() {
		return new TableHeader(getColumnModel());
	}

	/**
	 * Columns are built once from the new model, unless a column model was passed to a
	 * constructor, then auto-creation is switched off so later structure events keep the
	 * configured widths and header names.
	 */
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
		// While the table is being built, columns are created here only if auto-creation is on,
		// which is the case when no column model was given. After construction, every model swap
		// rebuilds the columns from the new model.
		if (configured || getAutoCreateColumnsFromModel())
			createDefaultColumnsFromModel();
		setAutoCreateColumnsFromModel(false);
		// Runs after the rebuild, so a ColumnModelCreator model's widths and headers override the
		// defaults.
		tryCreateFromModel(dataModel);
	}
			
	/**
	 * For each column currently in the column model, applies the preferred width and header value
	 * supplied by a ColumnModelCreator model; any other model leaves the columns as they are.
	 */
	protected void tryCreateFromModel(TableModel dataModel) {		
		if (dataModel instanceof ColumnModelCreator) {
			ColumnModelCreator modelCreator = (ColumnModelCreator) dataModel;
			TableColumnModel columnModel = getColumnModel();                        
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				columnModel.getColumn(i).setPreferredWidth(modelCreator.getPrefferedWith(i));
				columnModel.getColumn(i).setHeaderValue(modelCreator.getHeaderValue(i));				
			}
		}
	}

	public void setRenderer(TableCellRenderer renderer) {
		setDefaultRenderer(Object.class, renderer);
	}
	
	public void setEditor(TableCellEditor editor) {
		setDefaultEditor(Object.class, editor);
	}
	
	/**
	 * Sums the current column widths from left to right and returns the column whose span strictly
	 * contains x. Example: with widths 50 and 80, x=30 gives 0, x=100 gives 1, and x=200 gives -1.
	 */
	public int getColumnForX(int x) {
		int currentY = 0;
		TableColumnModel columnModel = getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			if (x > currentY && x < currentY + columnModel.getColumn(i).getWidth()) {
				return i;
			}
			currentY += columnModel.getColumn(i).getWidth();
		}
		return -1;
	}

	/**
	 * Writes one header line of column model header values, then one line per model row with the
	 * values joined by separator and no trailing separator. A null value becomes empty, and CR and
	 * LF characters are removed. Example: with ";" and the values a, null and "b\nc", the line is
	 * "a;;bc".
	 */
	public void export(File file, String separator) throws IOException {
		PrintStream outputStream = new PrintStream(new FileOutputStream(file));
		TableModel model = getModel();
		TableColumnModel columnModel = getColumnModel();
		StringBuffer header = new StringBuffer();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			header.append(columnModel.getColumn(i).getHeaderValue());
			if (i < columnModel.getColumnCount() - 1) {
				header.append(separator);
			}
		}
		outputStream.println(header.toString());
		for (int i = 0; i < model.getRowCount(); i++) {
			StringBuffer buf = new StringBuffer();
			for (int j = 0; j < model.getColumnCount(); j++) {
				Object value = model.getValueAt(i, j);
				if (value == null) {
					value = "";
				} else {
					value = value.toString().replace("\n", "").replace("\r", "");
				}
				buf.append(value);
				if (j < model.getColumnCount() - 1) {
					buf.append(separator);
				}
			} 
			outputStream.println(buf.toString());
		}
		outputStream.close();
	}

	/**
	 * Fires an update over all rows, so every cell is re-rendered and prepareRenderer can add or
	 * drop the tint as focus changes.
	 */
	public void focusGained(FocusEvent e) {
		tableChanged(new TableModelEvent(getModel(), 0, getModel().getRowCount() - 1));		
	}

	public void focusLost(FocusEvent e) {
		tableChanged(new TableModelEvent(getModel(), 0, getModel().getRowCount() - 1));
	}
		
	protected class MyListSelectionModel extends DefaultListSelectionModel {
	
		private boolean fireSelectionChange = true;
		
		public void setFireSelectionChange(boolean fireSelectionChange) {
			this.fireSelectionChange = fireSelectionChange;
		}
		
		/**
		 * In muted mode, only the table's own valueChanged is called, so the table still repaints
		 * its selection while other listeners on the model are skipped.
		 */
		protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
			if (fireSelectionChange) {
				super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
			} else {
				DXTable.this.valueChanged(new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting));
			}
		}
	}

	/**
	 * A lightweight header with one JLabel per column, each as wide as the column's preferred
	 * width. Dragging near a column's right edge changes that column's preferred width and the
	 * width of its label.
	 */
	private class TableHeader extends JComponent implements MouseListener, MouseMotionListener {
		private TableColumnModel columnModel;
		private ArrayList<JLabel> labels = new ArrayList<JLabel>();
		private int columnToResize = -1;
		private int xStart = -1;
		private JPanel pnlLabels;
		
		public TableHeader(TableColumnModel columnModel) {
			this.columnModel = columnModel;
			setOpaque(true);
			setBackground(Color.white);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pnlLabels.setOpaque(false);
			add(pnlLabels);
			addMouseListener(this);
			addMouseMotionListener(this);
			setOpaque(true);
			Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false, new Insets(0, 3, 0, 0));
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				Object headerValue = columnModel.getColumn(i).getHeaderValue();
				JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
				// The fixed height of 18 is also used when a drag resizes the label.
				label.setPreferredSize(new Dimension(columnModel.getColumn(i).getPreferredWidth(), 18));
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
		 * Edges are the running sums of the preferred widths, and a hit means within 2 pixels of
		 * an edge. Example: with widths 100 and 60, x from 98 to 102 gives 0, x=158 gives 1, and
		 * x=50 gives -1.
		 */
		public int getColumnToResize(int x) { 
			int colStart = 0;
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				colStart += columnModel.getColumn(i).getPreferredWidth();
				if (x > colStart - 3 && x < colStart + 3)
					return i;
			}
			return -1;
		} 
	        
		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			columnToResize = getColumnToResize(e.getX()); 		
			// xStart anchors the first drag delta; mouseDragged then moves it along with the
			// pointer.
			if (columnToResize >= 0)
				xStart = e.getX();
		}

		public void mouseReleased(MouseEvent e) {	
			// Clearing the target ends resizing, so later drags do nothing until the next press
			// lands on an edge.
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
				// The delta is counted from the last drag event, not from the press. Example: at
				// width 100, dragging from x=100 to 104 and then to 110 gives 104 and then 110.
				int width = column.getPreferredWidth() + (x - xStart);
				xStart = x;
				column.setPreferredWidth(width);
				labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));				
				pnlLabels.revalidate();
				pnlLabels.repaint();
			}			
		}
  
		public void mouseMoved(MouseEvent e) {
			// A local variable that only chooses the cursor; the resize target itself is picked on
			// mousePressed.
			int columnToResize = getColumnToResize(e.getX());		
			if (columnToResize >= 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			} else {
				setCursor(Cursor.getDefaultCursor());
			}
		}		
	}
	
	private class DefaultRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, 				
				boolean isSelected, boolean hasFocus, int row, int column) {
			// DefaultTableCellRenderer keeps a passed background as its unselected colour. Without
			// this reset, the colour that prepareRenderer brightened would carry over to later
			// cells and get brighter on every paint.
			setBackground(null);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Integer alignment = rendererAlignments.get(column);
			// Uses the alignment stored by configureColumn for this view column, or LEFT when none
			// was stored.
			setHorizontalAlignment(alignment != null ? alignment : DefaultTableCellRenderer.LEFT);
			return this;
		}
	
	}
}
