/*
 * Renders each combo box entry as a one-row table whose columns show the named fields of a data
 * object. getListCellRendererComponent stores the current object and the list's selection state in
 * fields. The private TableModel and Renderer read those fields when the table paints, so a single
 * table serves every entry. Subclasses can override getPaintBackground to colour rows by object,
 * and setHorizontalAlignment and setColumnWidth adjust columns after construction.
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

public class DefaultDataObjectTableComboRenderer extends DefaultListCellRenderer {
	private HashMap<Integer, Integer> alignments = new HashMap<Integer, Integer>();
	private String[] params;
	/**
	 * The object shown by the table, replaced on each list render call and read by the model and
	 * cell renderer while painting.
	 */
	private DefaultDataObject object;
	private DXTable table;
	private boolean isSelected;
	private boolean hasFocus;
	
	private class TableModel extends AbstractTableModel {
		public int getRowCount() {
			return 1;
		}
		public int getColumnCount() {
			return params.length;
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			// With no object, for example when the closed combo has no selection, every column
			// shows an empty cell.
			if (object == null)
				return "";
			return object.getValue(params[columnIndex]);
		}
	};
	private class Renderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The table's own selection flags are ignored and the list's flags are used, so the
			// row highlights like a list entry.
			super.getTableCellRendererComponent(table, value, DefaultDataObjectTableComboRenderer.this.isSelected, DefaultDataObjectTableComboRenderer.this.hasFocus, row, column);
			Integer align = alignments.get(column);
			// Columns with no registered alignment fall back to left alignment.
			setHorizontalAlignment(align != null ? align : SwingConstants.LEFT);
			
			setBackground(DefaultDataObjectTableComboRenderer.this.getBackground());
			setForeground(DefaultDataObjectTableComboRenderer.this.getForeground());
			// A non-null colour from getPaintBackground replaces the list background for every
			// cell of the row.
			Color color = getPaintBackground(object);
			if (color != null)
				setBackground(color);
			return this;
		}
	}
	public DefaultDataObjectTableComboRenderer() {
		// Builds the table through the params constructor, with no columns.
		this(new String[0]);
	}
	
	public void setHorizontalAlignment(int column,int align){
		alignments.put(column, align);
	}
	public void setColumnWidth(int column,int width){
		// Auto-resize is turned off so that the preferred width is kept; the column index must be
		// below params.length.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		
		this.isSelected = isSelected;
		this.hasFocus = cellHasFocus;
		// This call is only for its side effects: it sets this label's list colours, which the
		// cell renderer copies.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Index -1 is the closed combo's display area, so it shows the list's selected value, or
		// blank cells when nothing is selected.
		if (index >= 0) {
			object = (DefaultDataObject)value;
		}
		else if (list.getSelectedValue() != null){
			object = (DefaultDataObject)list.getSelectedValue();
		}
		else
			object = null;
		// The shared table is returned, not this label, so every entry is drawn as table cells.
		return table;
	}
	public Color getPaintBackground(Object value) {
		return null;
	}
	public DefaultDataObjectTableComboRenderer(String... params) {
		this.params = params;
		table = new DXTable(new TableModel());
		table.setRenderer(new Renderer());
	}

	/**
	 * Demo that loads users from the database and shows three of their columns in a combo box that
	 * starts with no selection.
	 */
	public static void main(String[] args) throws DatabaseException {
		List<DefaultDataObject> users = DataObject.<DefaultDataObject>load(DefaultDataObject.class, "select * from ixusers");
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
