/*
 * Table cell editor for a short code column. One text field is reused for every cell, and its
 * input check refuses text longer than ten characters.
 */
package com.dx.ebillett.gui.admin;

import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.VerifyInputTextField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;

public class CodeEditor extends AbstractTableCellEditor {
	private TextFieldEditor theEditor;

	public CodeEditor() {
		theEditor = new TextFieldEditor();
	}

	/**
	 * Returns the same field for every cell, loaded with the text of value.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		theEditor.setText(value == null ? "" : value.toString());
		return theEditor;
	}

	public Object getCellEditorValue() {
		return theEditor.getText();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	private class TextFieldEditor extends VerifyInputTextField {

		protected boolean willAccept(String text) {
			// For example, willAccept returns true for a 10-character text and false for an
			// 11-character one.
			return text.length() <= 10;
		}
	}

}
