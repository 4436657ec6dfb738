package com.dx.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding a user object; the JDK node with the project's name.
 */
public class DXDefaultMutableTreeNode extends DefaultMutableTreeNode {

	/**
	 * Node created without a user object.
	 */
	public DXDefaultMutableTreeNode() {
	}

	public DXDefaultMutableTreeNode(Object userObject) {
		super(userObject);
	}
}
