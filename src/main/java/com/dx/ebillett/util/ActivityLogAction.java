/*
 * Menu action that opens a 500 by 400 viewer dialog showing the activity log table inside a
 * striped scroll pane.
 */
package com.dx.ebillett.util;

import com.dx.common.GenericAction;
import com.dx.ebillett.general.gui.ViewerDialog;
import com.dx.gui.StripedScrollPane;

import java.awt.event.ActionEvent;

public class ActivityLogAction extends GenericAction {
	public ActivityLogAction() {
		super("Aktivitetslogg", "Vis aktivitetslogg");
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		new ViewerDialog("Aktivitetslogg", new StripedScrollPane(new ActivityLogViewer())).display(500, 400);
	}
}
