package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Deletes the selected show after confirmation; shows with sold tickets are kept.
 */
public class RemoveAction extends ShowAction {

	public RemoveAction() {
		super("Fjern", "Fjern forestilling", ImageLoader.loadImageIcon("dx", "remove.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slette " + show.getTittel(), "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		new RunnableDialog("Sletter", "Sletter " + show.getTittel(), new RunnableTask() {
			public void run() {
				try {
					// Checked inside the task, after confirmation, so any sold ticket at that
					// point blocks deletion.
					if (Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID()) > 0) {
						MainFrame.showError("Kan ikke slette, det er allerede solgt billetter for " + show.getTittel(), "Feil under sletting");
					} else {
						// Show.delete also refuses shows with reservations, before anything is removed.
						show.delete();
						// Prices and seat sales are deleted only after show.delete succeeds; if it
						// throws, both tables are left as they are.
						Database.execute("delete from ixshow_prices where show_id = ?", show.getShowID());
						Database.execute("delete from sete_salg where show_id = ?", show.getShowID());
						// Reloads shows so ShowCache and its listeners see the removal.
						ShowCache.getInstance().sync();
					}
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under sletting", e1);
				}
			}
		}, true);
	}
}
