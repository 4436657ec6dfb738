package com.dx.treetable;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A column range of another TreeTableModel over the same tree, for one part of a SplitTreeTable.
 */
public class SplitTreeTableModel implements TreeTableModel {

	private TreeTableModel source;
	private int firstColumn;
	private int columnCount;

	public SplitTreeTableModel(TreeTableModel source, int firstColumn, int columnCount) {
		this.source = source;
		this.firstColumn = firstColumn;
		this.columnCount = columnCount;
	}

	public TreeTableModel getSource() {
		return source;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int column) {
		return source.getColumnName(firstColumn + column);
	}

	public Class getColumnClass(int column) {
		return source.getColumnClass(firstColumn + column);
	}

	public Object getValueAt(Object node, int column) {
		return source.getValueAt(node, firstColumn + column);
	}

	public boolean isCellEditable(Object node, int column) {
		return source.isCellEditable(node, firstColumn + column);
	}

	public void setValueAt(Object value, Object node, int column) {
		source.setValueAt(value, node, firstColumn + column);
	}

	public Object getRoot() {
		return source.getRoot();
	}

	public Object getChild(Object parent, int index) {
		return source.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		return source.getChildCount(parent);
	}

	public boolean isLeaf(Object node) {
		return source.isLeaf(node);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		source.valueForPathChanged(path, newValue);
	}

	public int getIndexOfChild(Object parent, Object child) {
		return source.getIndexOfChild(parent, child);
	}

	public void addTreeModelListener(TreeModelListener l) {
		source.addTreeModelListener(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		source.removeTreeModelListener(l);
	}
}
