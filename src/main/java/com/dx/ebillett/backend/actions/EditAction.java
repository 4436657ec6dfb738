package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditShowPanel;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

/**
 * Opens the show editor for the selected show, the same way as a double click in the list.
 */
public class EditAction extends ShowAction {

	public EditAction() {
		super("Endre", "Endre forestilling", ImageLoader.loadImageIcon("dx", "editSource.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		// The EditShowPanel constructor does database work and can throw DatabaseException. It
		// therefore runs off the event thread, and the loading page is disposed in finally on
		// every outcome.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Laster kategorier");
					new EditShowPanel(show, false);
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
