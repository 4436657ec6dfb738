package com.dx.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Plain text cell editor.
 */
public class TableTextEditor extends DefaultCellEditor {

	public TableTextEditor() {
		super(new JTextField());
		// The default for a text field editor is two clicks; one click starts editing here.
		setClickCountToStart(1);
	}
}
