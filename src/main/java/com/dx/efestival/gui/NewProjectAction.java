/*
 * Menu action that opens NewProjectDialog and reads its Ordre once display returns. A non-null
 * Ordre is logged and made the current project through ProjectSelectionManager; a null one changes
 * nothing.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.Logger;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;

public class NewProjectAction extends GenericAction {
	
	public NewProjectAction() {
		super("Nytt prosjekt...", "Opprett nytt prosjekt");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		NewProjectDialog newProjectDialog = new NewProjectDialog();
		newProjectDialog.display();
		Ordre ordre = newProjectDialog.getOrdre();
		if (ordre != null) {
			Logger.log(Logger.LogType.DEBUG, String.format("%s, %s\n", ordre, ordre.getName()));
			ProjectSelectionManager.getInstance().setOrdre(ordre);
		}
	}
}
