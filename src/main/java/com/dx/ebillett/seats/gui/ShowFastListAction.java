/*
 * Ctrl+O action that opens a new modal show picker for the given ShowList on each invocation.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ShowFastListAction extends GenericAction {

	private ShowList showList;

	public ShowFastListAction(ShowList showList) {
		super("Fortlist", "Vis fortliste", null, "control O");

		this.showList= showList;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new ShowFastListDialog(showList);
	}

}
