package com.dx.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of tree-table models over TreeNode trees: keeps the root and the listeners and fires the
 * tree events.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected TreeNode root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(TreeNode root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * Replaces the root; listeners are told the whole structure changed.
	 */
	public void setRoot(TreeNode root) {
		this.root = root;
		if (root != null) {
			// The event path is just the new root.
			fireTreeStructureChanged(this, new Object[] {root}, null, null);
		} else {
			// With a null root the event carries a null path.
			fireTreeStructureChanged(this, null, null, null);
		}
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		// A null parent has no children, so isLeaf(null) is true.
		return parent == null ? 0 : ((TreeNode) parent).getChildCount();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * Edits through the tree are ignored unless a subclass overrides this.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public int getIndexOfChild(Object parent, Object child) {
		// -1 for a null parent or a child that is not a TreeNode.
		if (parent == null || !(child instanceof TreeNode)) {
			return -1;
		}
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	private static final int CHANGED = 0, INSERTED = 1, REMOVED = 2, STRUCTURE = 3;

	private void fire(int type, Object source, Object[] path, int[] childIndices, Object[] children) {
		// Entries alternate between listener class and listener, hence the step of 2.
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = null;
		// In the order they were added: a tree's own listeners come before the table adapter built on it, so
		// the adapter's delayed table refresh is queued only after the tree has its new rows, even off the event thread.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == TreeModelListener.class) {
				// One event is built only when a listener exists, and all listeners share it.
				if (e == null) {
					// With a null path the indices and children are dropped.
					e = path == null ? new TreeModelEvent(source, (TreePath) null) : new TreeModelEvent(source, path, childIndices, children);
				}
				TreeModelListener l = (TreeModelListener) listeners[i + 1];
				switch (type) {
				case CHANGED:
					l.treeNodesChanged(e);
					break;
				case INSERTED:
					l.treeNodesInserted(e);
					break;
				case REMOVED:
					l.treeNodesRemoved(e);
					break;
				default:
					l.treeStructureChanged(e);
					break;
				}
			}
		}
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(CHANGED, source, path, childIndices, children);
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(INSERTED, source, path, childIndices, children);
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(REMOVED, source, path, childIndices, children);
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		fire(STRUCTURE, source, path, childIndices, children);
	}

	/**
	 * Object by default; a subclass returns TreeTableModel.class for the tree column, which
	 * isCellEditable then allows.
	 */
	public Class getColumnClass(int column) {
		return Object.class;
	}

	/**
	 * Only the tree column is editable by default, so it gets the mouse events that expand nodes.
	 */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	public void setValueAt(Object value, Object node, int column) {
	}
}
