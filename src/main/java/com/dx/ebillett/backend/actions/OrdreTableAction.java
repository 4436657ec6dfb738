package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.OrdreTable;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base of the order list actions that work on the selected order: enabled while one is selected.
 */
public abstract class OrdreTableAction extends GenericAction implements ListSelectionListener {
	protected OrdreTable table;

	protected OrdreTableAction(String name, String description, Icon icon) {
		super(name, description, icon);
		setShowText(true);
		// Disabled until setTable links it to a table that has a selection.
		setEnabled(false);
	}

	public void setTable(OrdreTable table) {
		this.table = table;
		table.addSelectionListener(this);
		setEnabled(table.hasSelection());
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events during an ongoing selection change are skipped; only the settled selection sets
		// the state.
		if (!e.getValueIsAdjusting()) {
			setEnabled(table.hasSelection());
		}
	}
}
