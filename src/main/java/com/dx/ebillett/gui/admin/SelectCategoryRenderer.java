package com.dx.ebillett.gui.admin;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the category selection table: check boxes for flags, prices right-aligned, and the
 * rows of categories not in use greyed out (column 1 is "Bruk").
 */
public class SelectCategoryRenderer extends DefaultTableCellRenderer {
	/**
	 * One shared check box serves every Boolean cell, so all its state is set again on each call.
	 */
	private JCheckBox checkBox = new JCheckBox();
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();

	public SelectCategoryRenderer() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The use flag is read from model column 1 through convertRowIndexToModel, so sorting the
		// view keeps the right rows grey.
		Object used = table.getModel().getValueAt(table.convertRowIndexToModel(row), 1);
		boolean inUse = used instanceof Boolean && ((Boolean) used).booleanValue();
		Color foreground = inUse || column <= 1 ? table.getForeground() : Color.GRAY;
		if (value instanceof Boolean) {
			checkBox.setSelected(((Boolean) value).booleanValue());
			checkBox.setEnabled(column == 1 || inUse);
			checkBox.setOpaque(isSelected);
			checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return checkBox;
		}
		if (value instanceof Float || value instanceof Double) {
			value = numberFormat.format(((Number) value).doubleValue());
		}
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Column 2 arrives as a formatted String, so it is right-aligned by index rather than by
		// type.
		setHorizontalAlignment(value instanceof Number || column == 2 || column == 4 ? SwingConstants.RIGHT : SwingConstants.LEFT);
		if (!isSelected) {
			setForeground(foreground);
		}
		return this;
	}
}
