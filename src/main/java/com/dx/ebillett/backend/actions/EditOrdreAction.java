package com.dx.ebillett.backend.actions;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.Ordrer;
import com.dx.ebillett.backend.models.Ordre;

import java.awt.event.ActionEvent;

/**
 * Opens the selected order in the order dialog.
 */
public class EditOrdreAction extends OrdreTableAction {

	public EditOrdreAction() {
		super("Endre", "Endre ordre", ImageLoader.loadImageIcon("dx", "editSource.png"));
	}

	public void actionPerformed(ActionEvent e) {
		Ordre ordre = table.getSelectedOrdre();
		if (ordre != null) {
			// Passes false here, while NyOrdreAction passes true for an order it has just created
			// and saved.
			new Ordrer(GuiUtil.getMainFrame(), ordre, false).display();
		}
	}
}
