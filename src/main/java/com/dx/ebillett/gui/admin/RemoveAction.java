/*
 * Deletes the show selected in the edit pane after a yes/no confirmation, running the check and
 * the delete inside a RunnableDialog. setEditorPanel must be called before the action fires.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RemoveAction extends GenericAction {
	private EditConsertPane editorPane;

	public RemoveAction() {
		super("Fjern", "Fjern forestilling", ImageLoader.loadImageIcon("dx", "remove.png"));
		setShowText(true);
	}

	public void setEditorPanel(EditConsertPane editorPane) {
		this.editorPane = editorPane;
	}

	public void actionPerformed(ActionEvent e) {
		// With nothing selected, the action does nothing.
		if (editorPane.getConsertList().getSelectedIndices().length > 0) {
			final Show show = (Show) editorPane.getConsertList().getSelectedValue();
			if (JOptionPane.showConfirmDialog(editorPane, "Vil du slette " + show.getTittel(), "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				new RunnableDialog("Sletter", "Sletter " + show.getTittel(), new RunnableTask() {
					public void run() {
						try {
							// Deletion goes ahead only when Database.isEmpty returns true for the
							// ticket count query on this show's id. Otherwise an error names the
							// show and nothing is removed.
							if (!Database.isEmpty("select count(*) from ixshow_tickets where show_id = ?", show.getShowID())) {
								MainFrame.showError("Kan ikke slette, det er allerede solgt billetter for " + show.getTittel(), "Feil under sletting");
							} else {
								show.delete();
								// Reloading after the delete makes the pane's list drop the
								// removed show.
								editorPane.reload();
							}
						} catch (DatabaseException e1) {
							MainFrame.showError(editorPane, e1.getMessage(), "Feil", e1);
						}
					}
				}, true);
			}
		}
	}
}
