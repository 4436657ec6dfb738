package com.dx.gui;

import com.dx.common.GenericAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the keyboard shortcuts of the actions registered with the KeyboardManager.
 */
public class ActionTable extends JTable {

	public ActionTable() {
		// The model is filled once here, so actions registered later do not appear until a new
		// table is made.
		super(new Model());
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(120);
		getColumnModel().getColumn(2).setPreferredWidth(300);
	}

	private static class Model extends AbstractTableModel {

		private List<GenericAction> actions = new ArrayList<GenericAction>();

		Model() {
			for (GenericAction action : KeyboardManager.getInstance().getActions()) {
				// Only actions with a shortcut are listed.
				if (action.getAcceleratorKey() != null) {
					actions.add(action);
				}
			}
		}

		public int getRowCount() {
			return actions.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return "Funksjon";
			case 1:
				return "Snarvei";
			// Any column index above 1 maps to the description, in step with getValueAt.
			default:
				return "Beskrivelse";
			}
		}

		public Object getValueAt(int row, int column) {
			GenericAction action = actions.get(row);
			switch (column) {
			case 0:
				return action.getName();
			case 1:
				return action.getAccelerator();
			default:
				return action.getHelpText();
			}
		}
	}
}
