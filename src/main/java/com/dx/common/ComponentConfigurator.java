package com.dx.common;

import java.awt.Component;

/**
 * Applied to every component of a tree by GuiUtil.configure.
 */
public interface ComponentConfigurator {
	/**
	 * Called for each JComponent of the tree, children before their parent.
	 */
	void configure(Component component);
}
