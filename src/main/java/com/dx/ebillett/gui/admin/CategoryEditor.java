/*
 * One table cell editor shared by columns of different types. Columns 1 and 3 edit a Boolean with
 * a checkbox, column 2 a Float and column 4 an Integer with number fields, and any other column
 * gets no editor. getTableCellEditorComponent records the column, and getCellEditorValue later
 * uses it to read back from the matching component, so the two calls must come in that order.
 * Listeners are kept and notified by hand.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GuiUtil;
import com.dx.gui.NumberTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class CategoryEditor implements TableCellEditor {
	private JPanel panel;
	private JCheckBox checkBox;
	private ArrayList listeners;
	/**
	 * Column of the cell last handed out. It decides which component getCellEditorValue reads.
	 */
	private int lastEditingCell;
	private NumberTextField textField;
	private NumberTextField intField;

	public CategoryEditor() {
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		checkBox = new JCheckBox();
		listeners = new ArrayList();
		lastEditingCell = 0;
		textField = new NumberTextField(2);
		intField = new NumberTextField(1);
		panel.setOpaque(true);
		panel.setBackground(Color.white);
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The checkbox sits in a white, borderless panel so the cell keeps a white background
		// around it.
		panel.add(checkBox);
		checkBox.setOpaque(false);
		checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A click commits the value at once, so the checkbox needs no separate confirm
				// step.
				stopCellEditing();
			}
		});

		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Leaving the Float field commits its value.
				stopCellEditing();
			}

			public void focusGained(FocusEvent e) {
				// Setting the caret to the start and then moving it to the end selects the whole
				// text. For example, "12.5" is selected from 0 to 4, so typing replaces it.
				textField.setCaretPosition(0);
				textField.moveCaretPosition(textField.getText().length());
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		lastEditingCell = column;
		if (column == 1 || column == 3) {
			// For these columns the value must be a non-null Boolean.
			checkBox.setSelected(((Boolean) value).booleanValue());
			return panel;
		} else if (column == 2) {
			textField.setValue((Float) value);
			textField.setCaretPosition(0);
			textField.moveCaretPosition(textField.getText().length());
			return textField;
		} else if (column == 4) {
			intField.setValue((Integer) value);
			intField.setCaretPosition(0);
			intField.moveCaretPosition(intField.getText().length());
			return intField;
		} else {
			return null;
		}
	}

	public Object getCellEditorValue() {
		if (lastEditingCell == 1 || lastEditingCell == 3) {
			return Boolean.valueOf(checkBox.isSelected());
		} else if (lastEditingCell == 2) {
			return textField.getValue();
		} else if (lastEditingCell == 4) {
			return intField.getValue();
		} else {
			return null;
		}
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		// Returning false keeps the table's selection unchanged when editing starts.
		return false;
	}

	public boolean stopCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CellEditorListener) listeners.get(i)).editingStopped(event);
		}
		// Always reports success, so the table takes whatever the component holds.
		return true;
	}

	public void cancelCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CellEditorListener) listeners.get(i)).editingCanceled(event);
		}
	}

	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(l);
	}

	/**
	 * Standalone demo of the same select-all caret steps on a plain text field.
	 */
	public static void main(String[] args) {
		JTextField textField = new JTextField(20);
		textField.setText("hallo");
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(textField);
		textField.setCaretPosition(0);
		textField.moveCaretPosition("hallo".length());
		GuiUtil.createFrame(panel, 300, 400);
	}
}
