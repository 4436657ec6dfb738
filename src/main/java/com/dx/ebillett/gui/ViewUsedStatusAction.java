package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Opens "Status innslipp" (tickets used against sold) for the shows selected in the show table.
 */
public class ViewUsedStatusAction extends GenericAction {
	private ShowTable showTable;

	/**
	 * The table is fixed at construction. Each use reads its current selection.
	 */
	public ViewUsedStatusAction(ShowTable showTable) {
		super("Status innslipp", "Vis hvor mange som er sluppet inn");
		this.showTable = showTable;
	}

	public void actionPerformed(ActionEvent e) {
		List<Show> shows = showTable.getSelectedShows();
		// A null selection and an empty selection are both treated as no show selected.
		if (shows == null || shows.size() == 0) {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
			return;
		}
		new ViewUsedStatusDialog(shows).display();
	}
}
