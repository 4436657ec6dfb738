package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.OrdreTable;

import java.awt.event.ActionEvent;

/**
 * Toggle for the order list's date filter; on (the table's start state) hides orders that have
 * ended.
 */
public class FilterOrdreAction extends GenericAction {
	private OrdreTable table;
	/**
	 * Starts true to match the table's initial filtered state; the toggle state is kept here, not
	 * read from the table.
	 */
	private boolean filterOn = true;

	public FilterOrdreAction() {
		super("Skjul gamle", "Skjul ordrer som er avsluttet", ImageLoader.loadImageIcon("dx", "split.png"), true);
		setShowText(true);
	}

	public void setTable(OrdreTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		filterOn = !filterOn;
		setSelected(filterOn);
		// Without a table only the toggle state flips, and nothing is filtered.
		if (table != null) {
			table.filter(filterOn);
		}
	}
}
