package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SelectLeietakerDialog;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

/**
 * Creates a tenant and opens it for editing; cancelling the form deletes it again.
 */
public class NyLeietakerAction extends GenericAction {
	private SelectLeietakerDialog parent;

	public NyLeietakerAction() {
		super("Ny", "Ny leietaker", ImageLoader.loadImageIcon("dx", "add.png"));
		setShowText(true);
	}

	public void setParent(SelectLeietakerDialog parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The tenant row exists in the database before the form opens.
			Leietaker leietaker = DataObject.create(Leietaker.class);
			// Passes true for the tenant just created; per this class's contract, cancelling the
			// form then deletes it again.
			EditLeietakerAction.edit(parent, leietaker, true);
		} catch (DatabaseException e1) {
			MainFrame.showError(e1.getMessage(), "Feil under oppretting", e1);
		}
	}
}
