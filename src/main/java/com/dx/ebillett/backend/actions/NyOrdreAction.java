package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.Ordrer;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Creates a new order and opens it in the order dialog; cancelling the dialog deletes it again.
 */
public class NyOrdreAction extends GenericAction {

	public NyOrdreAction() {
		super("Ny", "Ny ordre", ImageLoader.loadImageIcon("dx", "add.png"));
		setShowText(true);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Ordre ordre = DataObject.create(Ordre.class);
			ordre.setName("Ny ordre");
			// Saved before the dialog opens, so the order exists even if the user never confirms;
			// cancelling is what deletes it again.
			ordre.save();
			// Synced so OrdreCache holds the new order before the dialog is shown.
			OrdreCache.getInstance().synch();
			new Ordrer(GuiUtil.getMainFrame(), ordre, true).display();
		} catch (DatabaseException e1) {
			MainFrame.showError(e1.getMessage(), "Feil under oppretting", e1);
		}
	}
}
