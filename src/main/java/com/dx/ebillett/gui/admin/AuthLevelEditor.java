package com.dx.ebillett.gui.admin;

import com.dx.ebillett.connection.AuthorisationLevels;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Combo editor for a category's authorisation level: shows the level texts and gives back the
 * level as an Integer.
 */
public class AuthLevelEditor extends DefaultCellEditor {
	private JComboBox comboBox;

	public AuthLevelEditor() {
		// The combo lists the level texts. AuthorisationLevels maps between combo index and level
		// in both directions.
		super(new JComboBox(AuthorisationLevels.getTexts()));
		comboBox = (JComboBox) getComponent();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The value goes through its string form to a level and then to a combo index. A null
		// value keeps the previous selection.
		if (value != null) {
			comboBox.setSelectedIndex(AuthorisationLevels.getLevelIndex(AuthorisationLevels.getLevelForString(value.toString())));
		}
		return component;
	}

	public Object getCellEditorValue() {
		// The combo index is converted back to a level, so the table stores the Integer level and
		// not the text.
		return Integer.valueOf(AuthorisationLevels.getIndexLevel(comboBox.getSelectedIndex()));
	}
}
