/*
 * Opens CopyFromProjectDialog. It listens to ProjectSelectionManager and stays enabled only while
 * a project is selected, starting disabled until the first projectChanged call.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;

public class CopyFromProjectAction extends GenericAction implements ProjectListener {
	public CopyFromProjectAction() {
		super("Kopier fra prosjekt...", "Kopier arrangement og aktiviteter fra annet prosjekt");
		setEnabled(false);
		ProjectSelectionManager.getInstance().addProjectListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		new CopyFromProjectDialog().display();
	}

	public void projectChanged(Ordre ordre) {
		setEnabled(ordre != null);
	}

}
