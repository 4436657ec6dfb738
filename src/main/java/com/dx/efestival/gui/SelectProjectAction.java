/*
 * Menu action that opens the project selection dialog. Because the dialog is modal, display
 * returns only after it closes.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SelectProjectAction extends GenericAction
{
	public SelectProjectAction()
	{
		super("Åpne prosjekt...", "Åpne et prosjekt");
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		SelectProjectDialog dialog = new SelectProjectDialog();
		dialog.display();
		
	}
}
