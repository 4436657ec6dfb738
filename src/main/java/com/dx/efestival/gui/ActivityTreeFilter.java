package com.dx.efestival.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Predicate used to decide which activity tree nodes are kept by a filter.
 */
public interface ActivityTreeFilter {

	/**
	 * Sjekk om det valgte objektet matcher filteret.
	 */
	public boolean matches(DefaultMutableTreeNode node);
}
