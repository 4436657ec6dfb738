package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Deletes the selected order after confirmation; an order that shows still point to is kept.
 */
public class SlettOrdreAction extends OrdreTableAction {

	public SlettOrdreAction() {
		super("Slett", "Slett ordre", ImageLoader.loadImageIcon("dx", "remove.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Ordre ordre = table.getSelectedOrdre();
		if (ordre == null) {
			return;
		}
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slette ordre " + ordre.getName() + "?", "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		// The count and the delete run inside the task, after the user has confirmed.
		new RunnableDialog("Sletter", "Sletter " + ordre.getName(), new RunnableTask() {
			public void run() {
				try {
					// Counts only the current partner's shows that point to this order; for
					// example 2 gives "ordren har 2 forestilling(er)".
					int shows = Database.count("select count(*) from ixshow where p_id = ? and ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID());
					if (shows > 0) {
						MainFrame.showError("Kan ikke slette, ordren har " + shows + " forestilling(er)", "Feil under sletting");
					} else {
						ordre.delete();
						// Synced after deleting so cached order lists drop the order.
						OrdreCache.getInstance().synch();
					}
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under sletting", e1);
				}
			}
		}, true);
	}
}
