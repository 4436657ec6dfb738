package com.dx.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model keeping the selected item; subclasses give the elements.
 */
public abstract class AbstractComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private Object selectedItem;

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		// Null-safe comparison; an event fires only when the selection really changes. The range
		// -1, -1 is the Swing convention for a selection change.
		if (selectedItem == null ? item != null : !selectedItem.equals(item)) {
			selectedItem = item;
			fireContentsChanged(this, -1, -1);
		}
	}
}
