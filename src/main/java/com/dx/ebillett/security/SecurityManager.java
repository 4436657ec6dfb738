/*
 * Shows a tree table of permission rows in a frame: a fixed tree of named entries, each holding
 * five boolean rights. Column 0 shows the entry name, and columns 1 to 5 show read, write, delete,
 * execute and admin; only the rights columns can be edited. Editing a right changes related rights
 * in the same row. It then applies the same value to every descendant row and fires a change event
 * for each node it touches. The model's setInherited flag is shared across these recursive calls
 * and is copied into each edited entry.
 */
package com.dx.ebillett.security;

import com.dx.common.GuiUtil;
import com.dx.gui.StripedScrollPane;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.JTreeTable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class SecurityManager {

    private static class Model extends AbstractTreeTableModel {
        /**
         * Starts false. Each setValueAt copies it into the edited entry's inherited field and sets
         * it to true before recursing into the children.
         */
        private boolean setInherited = false;

        private Model() {
            // The tree is eFestival at the root, with children Personell and Aktiviteter;
            // Personell has one child, Billettselger.
            super(new DefaultMutableTreeNode(new Entry("eFestival")));
            DefaultMutableTreeNode personellNode = new DefaultMutableTreeNode(new Entry("Personell"));
            personellNode.add(new DefaultMutableTreeNode(new Entry("Billettselger")));
            ((DefaultMutableTreeNode) root).add(personellNode);
            ((DefaultMutableTreeNode) root).add(new DefaultMutableTreeNode(new Entry("Aktiviteter")));

        }

        @Override
        public int getColumnCount() {
            // One name column plus five rights columns. The count must match the switches in
            // getColumnName and getValueAt.
            return 6;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Navn";
                case 1:
                    return "Les";
                case 2:
                    return "Skriv";
                case 3:
                    return "Slett";
                case 4:
                    return "Exec";
                // Column 5 and any higher index fall to the default and show as Admin.
                default:
                    return "Admin";
            }
        }

        @Override
        public Class getColumnClass(int column) {
            // The name column is text. Every other index is Boolean, which matches the boolean
            // fields returned by getValueAt.
            if (column == 0)
                return String.class;
            return Boolean.class;
        }

        @Override
        public Object getValueAt(Object node, int column) {
            // Every node must be a DefaultMutableTreeNode whose user object is an Entry; any other
            // node type throws ClassCastException.
            Entry entry = (Entry) ((DefaultMutableTreeNode) node).getUserObject();
            switch (column) {
                case 0:
                    return entry.name;
                case 1:
                    return entry.read;
                case 2:
                    return entry.write;
                case 3:
                    return entry.delete;
                case 4:
                    return entry.execute;
                default:
                    return entry.admin;
            }
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            return column > 0;
        }

        @Override
        public void setValueAt(Object aValue, Object node, int column) {
            // A null value would throw NullPointerException when it is unboxed in the if below.
            Boolean theValue = (Boolean) aValue;
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
            Entry entry = (Entry) treeNode.getUserObject();
            entry.inherited = setInherited;
            if (theValue) {
                // Granting a right also grants every weaker right
                switch (column) {
                    case 5:
                        entry.admin = theValue;
                    case 4:
                        entry.execute = theValue;
                    case 3:
                        entry.delete = theValue;
                    case 2:
                        entry.write = theValue;
                    case 1:
                        entry.read = theValue;
                    default:
                }
            } else {
                // Revoking a right also revokes every stronger right
                switch (column) {
                    case 1:
                        entry.read = theValue;
                    case 2:
                        entry.write = theValue;
                    case 3:
                        entry.delete = theValue;
                    case 4:
                        entry.execute = theValue;
                    case 5:
                        entry.admin = theValue;
                    default:
                }
            }
            // The root has no parent, so its event uses the node itself as the path with index 0.
            // Child nodes are reported by their parent's path and their own index.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeNode.getParent();
            if (parent != null) {
                TreeNode[] path = parent.getPath();
                int index = parent.getIndex(treeNode);
                fireTreeNodesChanged(this, path, new int[]{index}, new Object[]{treeNode});
            } else {
                fireTreeNodesChanged(this, new Object[]{treeNode}, new int[]{0}, new Object[]{treeNode});

            }
            // Each child gets the same value and column, depth first, so a whole subtree is
            // granted or revoked and each of its entries is marked inherited.
            setInherited = true;
            for (int i = 0; i < treeNode.getChildCount(); i++) {
                setValueAt(aValue, treeNode.getChildAt(i), column);
            }
            setInherited = true;
        }
    }

    /**
     * Row data for one tree node. Its fields have package access and are read and written directly
     * by the model.
     */
    private static class Entry {
        String name;
        boolean read;
        boolean write;
        boolean delete;
        boolean execute;
        boolean admin;
        /**
         * Defaults to true and is overwritten with the model's flag on every edit.
         */
        boolean inherited = true;

        private Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static void main(String[] args) {
        // Wraps a new model in a JTreeTable inside a striped scroll pane and passes it, with 400
        // and 300, to GuiUtil.createFrame.
        GuiUtil.createFrame(new StripedScrollPane(new JTreeTable(new Model())), 400, 300);
    }
}
