/*
 * Shows a tree table whose leading columns stay fixed in the scroll pane's row header while this
 * table scrolls the rest. Both tables read the same original model through SplitTreeTableModel.
 * When the scroll pane is configured, a second JTreeTable is built for the first split columns. It
 * shares this table's row and tree selection models, so a row selected in one is selected in the
 * other. Expansions in that header tree are replayed here, and focus changes on either table
 * repaint it.
 */
package com.dx.treetable;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeCellRenderer;

public class SplitTreeTable extends JTreeTable implements FocusListener {
    private TreeTableModel origModel;
    /**
     * Count of leading columns placed in the row header; with 0 no row header is built.
     */
    private int split;
    /**
     * Kept so a renderer set before the row header exists is still applied when it is created.
     */
    private TreeCellRenderer renderer;
    protected JTreeTable view;

    public SplitTreeTable(TreeTableModel treeTableModel) {
	this(treeTableModel, 0);
    }

    public SplitTreeTable(TreeTableModel treeTableModel, int split) {
	super(new SplitTreeTableModel(treeTableModel, split, treeTableModel.getColumnCount() - split));
	origModel = treeTableModel;
	this.split = split;
	addFocusListener(this);
    }

    public void setTreeCellRenderer(TreeCellRenderer renderer) {
	    this.renderer = renderer;
	    tree.setCellRenderer(renderer);
	    if (view != null) {
		view.tree.setCellRenderer(renderer);
	    }
    }

    protected void configureEnclosingScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane && split > 0) {
                JScrollPane scrollPane = (JScrollPane) gp;
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
		// Reached only when this table is the viewport's view and split is positive.
		view = new JTreeTable(new SplitTreeTableModel(origModel, 0, split));
		view.addFocusListener(this);
		view.setSelectionModel(getSelectionModel());
		view.tree.setSelectionModel(tree.getSelectionModel());

		view.setAutoCreateColumnsFromModel(false);
		view.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		if (renderer != null) {
		    view.tree.setCellRenderer(renderer);
		}
		view.tree.setShowsRootHandles(true);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, view.doCreateTableHeader());

		final JViewport rowHeader = new JViewport();
		view.getColumnModel().getColumn(0).setPreferredWidth(250);
		// The row header's width follows column 0's preferred width, here and in the listener
		// below.
		rowHeader.setPreferredSize(new Dimension(view.getColumnModel().getColumn(0).getPreferredWidth(), -1));
		view.getColumnModel().getColumn(0).addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			    if (evt.getPropertyName().equals("preferredWidth")) {
				rowHeader.setPreferredSize(new Dimension(view.getColumnModel().getColumn(0).getPreferredWidth(), -1));
				scrollPane.revalidate();
				scrollPane.repaint();
			    }
			}
		    });
		rowHeader.setView(view);
		rowHeader.setOpaque(viewport.isOpaque());
                scrollPane.setRowHeader(rowHeader);

		// Only header-tree events are forwarded, expanding the same paths here so both tables keep
		// the same rows.
		view.tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void	treeExpanded(TreeExpansionEvent event) {
			    tree.expandPath(event.getPath());
			}
			public void	treeCollapsed(TreeExpansionEvent event) {
			    tree.collapsePath(event.getPath());
			}
		    });
            }
        }
	super.configureEnclosingScrollPane();
    }

    /**
     * The tree column's selection background depends on focus, so both tables must repaint on
     * focus changes.
     */
    public void focusGained(FocusEvent e) {
	revalidate();
	repaint();
    }

    public void focusLost(FocusEvent e) {
	revalidate();
	repaint();
    }
}
