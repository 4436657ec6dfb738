/*
 * Toolbar action that creates a new Show record inside a RunnableDialog and hands it to the edit
 * pane. setEditPane must be called before the action fires.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

public class AddAction extends GenericAction {
	private EditConsertPane editorPane;

	public AddAction() {
		super("Ny", "Legg til ny forestilling", ImageLoader.loadImageIcon("dx", "add.png"));
		setShowText(true);
	}

	public void actionPerformed(ActionEvent e) {
		new RunnableDialog("", "Oppretter ny forestilling", new RunnableTask() {
			public void run() {
				try {
					Show show = DataObject.create(Show.class);
					editorPane.setLastCreated(show);
				} catch (DatabaseException e1) {
					// A failed create shows the database message and leaves the pane unchanged.
					MainFrame.showError(e1.getMessage(), "Feil under oppretting", e1);
				}
			}
		}, true);
	}

	public void setEditPane(EditConsertPane editConsertPane) {
		editorPane = editConsertPane;
	}
}
