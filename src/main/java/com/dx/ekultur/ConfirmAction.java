/*
 * Action that marks the order selected in an OrdreManager as confirmed. It listens to the
 * manager's selection and is enabled only when a selected order's status is not yet bekreftet.
 * When triggered, it sets the status, saves the order and asks DatabaseWatcher to reload Ordre
 * data on a new thread, reporting any DatabaseException through GuiUtil.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfirmAction extends GenericAction implements ListSelectionListener {
	private OrdreManager manager;

	public ConfirmAction(OrdreManager manager) {
		super("Bekreft", "Bekreft ordre", ImageLoader.loadImageIcon("icons", "page_edit.png"));

		this.manager = manager;
		// Starts disabled until the first selection event decides otherwise.
		setEnabled(false);
		manager.addSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The order is read before the worker thread starts, so a later change of selection does
		// not change which order gets saved.
		final Ordre ordre = manager.getSelectedObject();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ordre.setStatus(Ordre.Status.bekreftet);
				try {
					ordre.save();
					
					DatabaseWatcher.getInstance().reload(Ordre.class);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignores the intermediate events fired while a selection is still being adjusted and
		// reacts only to the final one.
		if (!e.getValueIsAdjusting()) {
			Ordre ordre = manager.getSelectedObject();
			setEnabled(ordre != null && ordre.getStatus() != Ordre.Status.bekreftet);
		}
	}
}
