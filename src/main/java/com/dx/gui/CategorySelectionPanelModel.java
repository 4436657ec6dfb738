package com.dx.gui;

import javax.swing.Action;

/**
 * The categories a CategorySelectionPanel shows and the actions in each.
 */
public interface CategorySelectionPanelModel {

	int getCategories();

	String getCategory(int index);

	/**
	 * This is the action count, so getAction indexes run from 0 to one below it.
	 */
	int getActions(int category);

	Action getAction(int category, int index);
}
