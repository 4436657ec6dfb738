/*
 * Renders each combo box value as a one-row table whose columns are the named keys of a
 * DefaultDataObject. getListCellRendererComponent records the selection and focus flags and the
 * object to show, then returns the shared table. The table's model reads the cells from that
 * object, and its cell renderer copies the list cell's colours, the per-column alignment and an
 * optional override background. Column widths and alignments are set on the shared table before
 * use.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>This class renders DefaultDataObjects in tabular format as combo box values.</p>
 * 
 * <p>Typical usage would be to bind this class as a renderer for a JComboBox that has DefaultDataObjects as values.</p>
 */
public class DefaultDataObjectTableComboRenderer extends DefaultListCellRenderer {
	
	/**
	 * Maps a column index to a SwingConstants alignment; columns with no entry render
	 * left-aligned.
	 */
	private HashMap<Integer, Integer> alignments = new HashMap<Integer, Integer>();
	private String[] params;
	/**
	 * Set on every list render call and read by the inner model and cell renderer when the table
	 * paints.
	 */
	private DefaultDataObject object;
	private DXTable table;
	private boolean isSelected;
	private boolean hasFocus;
	
	public DefaultDataObjectTableComboRenderer() {
		// With no keys the table has zero columns.
		this(new String[0]);
	}
	
	public void setHorizontalAlignment(int column, int align) {
		alignments.put(column, align);
	}
	
	public void setColumnWidth(int column, int width) {		
		// Auto-resize is turned off so the preferred width holds instead of being stretched;
		// column must be below the number of keys.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);		
		table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelected = isSelected;
		hasFocus = cellHasFocus;
		// The super call sets this label's colours for the selection state, which the cell
		// renderer then copies.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Index -1 is the combo's closed display area, where the list's selected value is shown
		// instead.
		if (index >= 0)
			object = (DefaultDataObject) value;
		else
			object = list.getSelectedValue() != null ? (DefaultDataObject) list.getSelectedValue() : null;
		return table;
	}
	
	/**
	 * Override point: a non-null colour replaces the background of every cell in the row; the
	 * default keeps the list colours.
	 */
	public Color getPaintBackground(Object value) {
		return null;
	}
	
	/**
	 * <p>Creates a DefaultDataObjectTableComboRenderer.</p>
	 * 
	 * @param params A String array with object column names/keys to be visible in the combo box.
	 */
	public DefaultDataObjectTableComboRenderer(String ... params) {
		this.params = params;
		table = new DXTable(new TableModel());
		table.setRenderer(new Renderer());
	}
	
	private class TableModel extends AbstractTableModel {
		
		@Override
		public int getRowCount() {
			// Always one row, the single object being rendered.
			return 1;
		}
		
		@Override
		public int getColumnCount() {
			return params.length;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// With no object set, every cell shows an empty string.
			if (object == null)
				return "";
			return object.getValue(params[columnIndex]);
		}
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The table's own selection flags are ignored in favour of the list cell's flags, so
			// the row highlights like a list item.
			super.getTableCellRendererComponent(table, value, DefaultDataObjectTableComboRenderer.this.isSelected, DefaultDataObjectTableComboRenderer.this.hasFocus, row, column);
			Integer align = alignments.get(column);
			setHorizontalAlignment(align != null ? align : SwingConstants.LEFT);
			setBackground(DefaultDataObjectTableComboRenderer.this.getBackground());
			setForeground(DefaultDataObjectTableComboRenderer.this.getForeground());
			Color color = getPaintBackground(object);
			if (color != null)
				setBackground(color);
			return this;
		}
	}
	
	/**
	 * Loads rows from a database query into a combo with no initial selection and shows three of
	 * their columns.
	 */
	public static void main(String[] args) throws DatabaseException {
		List<DefaultDataObject> users = DataObject.load(DefaultDataObject.class, "select * from ixusers");
		DefaultDataObject[] data = users.toArray(new DefaultDataObject[users.size()]);
		DXComboBox combo = new DXComboBox(data);
		combo.setSelectedIndex(-1);
        combo.setSelectedItem(null);		
		combo.setRenderer(new DefaultDataObjectTableComboRenderer("p_id", "username", "password"));
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnl.add(combo);
		GuiUtil.createFrame(pnl, 400, 300);
	}
}
