/*
 * Keeps the section tree's nodes in step with changes to halls, versions and sections. Each public
 * change method wraps its work in SwingUtilities.invokeLater, so it can be called from any thread
 * and runs later on the event thread, in call order. Nodes are found by walking down from the root
 * and comparing user objects with equals. They are then changed through the add, remove and change
 * helpers, which fire the matching tree events so the JTree updates. The tree reference is used
 * only to expand paths after inserts.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SectionTreeModel extends DefaultTreeModel {
	private SectionTree tree; 

	/**
	 * Oppretter en modell som brukes for å plugge 
	 * sammen treet med modellen (@see {@link SectionInternalModel}). 
	 *  
	 * @param tree treet
	 * @param root roten
	 */
	public SectionTreeModel(SectionTree tree, DefaultMutableTreeNode root) {
		super(root);
		this.tree = tree;
	}

	/**
	 * Searches only the root's direct children, which are the hall nodes, and returns the first
	 * whose user object equals the argument, or null.
	 */
	private DefaultMutableTreeNode findNode(Object object) {
		DefaultMutableTreeNode root = getRootNode();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			if (child.getUserObject().equals(object)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Looks one level deeper, across the children of every hall. The first equal version wins, and
	 * null is returned if there is none.
	 */
	private DefaultMutableTreeNode findSalVersjonNode(SalVersjon object) {
		DefaultMutableTreeNode root = getRootNode();
		for( int i = 0; i < root.getChildCount(); i++ ) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			for( int j = 0; j < child.getChildCount(); j++ ) {
				DefaultMutableTreeNode versjonNode = (DefaultMutableTreeNode) child.getChildAt(j);
				if( versjonNode.getUserObject().equals(object)) {
					return versjonNode;
				}
			}
		}
		return null;
	}

	/**
	 * Searches only the direct children of the given node. A null node yields null.
	 */
	private DefaultMutableTreeNode findSectionNode(DefaultMutableTreeNode salNode, Section section) {
		if (salNode != null) {
			for (int i = 0; i < salNode.getChildCount(); i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) salNode.getChildAt(i);
				if (node.getUserObject().equals(section)) {
					return node;
				}
			}
		}
		return null;
	}

	private void remove(DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
		// The index is read before removal because afterwards the node is no longer a child and
		// getIndex would return -1.
		int index = parent.getIndex(node);
		parent.remove(node);
		fireTreeNodesRemoved(this, parent.getPath(), new int[] { index }, new Object[] { node });
	}

	public void add(DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
		parent.add(node);
		// add() appends, so the index is read after inserting. It equals the old child count: for
		// example, 3 for a parent that had three children.
		int index = parent.getIndex(node);
		fireTreeNodesInserted(this, parent.getPath(), new int[] { index }, new Object[] { node });
	}
	
	private void change(DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
		int index = parent.getIndex(node);
		// Only fires an event and leaves the node unchanged, so the tree re-renders the row from
		// its current user object.
		fireTreeNodesChanged(this, parent.getPath(), new int[] { index }, new Object[] { node });
	}

	/**
	 * Oppdaterer modellen ved at det fjernes en sal.
	 * 
	 * @param sal den som skal fjernes
	 */
	public void salRemoved(final Sal sal) {
		// Deferred to the event thread. If the hall is not found when the task runs, nothing
		// happens.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode node = findNode(sal);
				if (node != null) {
					remove(getRootNode(), node);
				}
			}
		});
	}

	/**
	 * Legger til en ny sal i treet.
	 * 
	 * @param sal ny sal
	 */
	public void salAdded(final Sal sal) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode root = getRootNode();
				DefaultMutableTreeNode salNode = new DefaultMutableTreeNode(sal);
				add(root, salNode);
				// Expanding the root makes the new hall row visible.
				tree.expandPath(new TreePath(root));
			}
		});
	}

	/**
	 * Hjelpemetode for å hente ut root noden.
	 * 
	 * @return root node
	 */
	private DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) getRoot();
	}

	/**
	 * Oppdaterer en sal i treet.
	 * 
	 * @param sal
	 */
	public void salChanged(final Sal sal) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode root = getRootNode();
				DefaultMutableTreeNode node = findNode(sal);
				change(root, node);
			}
		});
	}

	public void salVersjonAdded(final Sal sal, final SalVersjon versjon) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode salNode = findNode(sal);
				if (salNode != null) {
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(versjon);
					add(salNode, newNode);
					tree.expandPath(new TreePath(newNode));	
				}
			}
		});
	}

	public void salVersjonRemoved(final Sal sal, final SalVersjon versjon) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode salVersjonNode = findSalVersjonNode(versjon);
				// The parent is taken from the found node itself, so the sal argument plays no
				// part in the lookup.
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) salVersjonNode.getParent();
				remove(parent, salVersjonNode);
			}
		});
	}

	public void salVersjonChanged(final Sal sal, final SalVersjon versjon) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode salVersjonNode = findSalVersjonNode(versjon);
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) salVersjonNode.getParent();
				change(parent, salVersjonNode);
			}
		});
	}

	/**
	 * Fjerner en seksjon fra treet.
	 * 
	 * @param section seksjon i modell
	 */
	public void sectionRemoved(final SalVersjon sal, final Section section) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The version may be anywhere in the tree, but the section is searched only among
				// that version's children.
				DefaultMutableTreeNode salNode = findSalVersjonNode(sal);
				DefaultMutableTreeNode sectionNode = findSectionNode(salNode, section);
				remove(salNode, sectionNode);
			}
		});
	}

	/**
	 * Oppdaterer en seksjon i treet.
	 * 
	 * @param section seksjon i modell
	 */
	public void sectionChanged(final SalVersjon sal, final Section section) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode salNode = findSalVersjonNode(sal);
				DefaultMutableTreeNode sectionNode = findSectionNode(salNode, section);
				change(salNode, sectionNode);
			}
		});
	}
	
	/**
	 * Legger til en seksjon under versjonen i treet.
	 * 
	 * @param section
	 */
	public void sectionAdded(final SalVersjon sal, final Section section) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DefaultMutableTreeNode salNode = findSalVersjonNode(sal);
				DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(section);
				add(salNode, sectionNode);
				tree.expandPath(new TreePath(new Object[] { getRootNode(), salNode}));
			}
		});
	}
	
	/**
	 * Fjerner elementet fra treet i modellen. Denne modellen vil altså kun
	 * fjerne elementer fra treet og ikke modellen.
	 * 
	 * @param node element
	 */
	public void remove(DefaultMutableTreeNode node) {
		// Children are visited before the node itself. The index is captured before
		// removeNodeFromParent detaches the node.
		for (int i = 0; i < node.getChildCount(); i++) {
			remove((DefaultMutableTreeNode) node.getChildAt(i));
		}
		int index = node.getParent().getIndex(node);
		removeNodeFromParent(node);
		fireTreeNodesRemoved(this, node.getPath(), new int[] { index }, new Object[] { node });
	}	
}
