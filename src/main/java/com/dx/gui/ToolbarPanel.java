package com.dx.gui;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A content component with a DXToolbar of actions above it.
 */
public class ToolbarPanel extends JPanel {

	private DXToolbar toolbar = new DXToolbar();

	public ToolbarPanel(JComponent content) {
		super(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * The action becomes a toolbar button rather than a child of this panel; the created button is
	 * returned.
	 */
	public JButton add(Action action) {
		return toolbar.add(action);
	}

	public void addSeparator() {
		toolbar.addSeparator();
	}

	public DXToolbar getToolbar() {
		return toolbar;
	}
}
