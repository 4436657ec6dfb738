package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.PostSaleDialog;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

/**
 * Opens the post-registration of sales ("Etterregistrering av salg") for the selected show.
 */
public class PostSaleAction extends ShowAction {

	public PostSaleAction() {
		super("Etterregistrering", "Etterregistrering av salg", ImageLoader.loadImageIcon("dx", "number.png"));
	}

	public void setShowTable(ShowContainer showTable) {
		// Goes through setContainer, so the action registers for selection changes and enables
		// itself with the selection.
		setContainer(showTable);
	}

	public void actionPerformed(ActionEvent e) {
		Show show = getSelectedShow();
		// Does nothing when no show is selected.
		if (show != null) {
			new PostSaleDialog(show).display();
		}
	}
}
