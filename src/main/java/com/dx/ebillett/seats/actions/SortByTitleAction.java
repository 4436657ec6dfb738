/*
 * Action that switches the show model given at construction to sort by title each time it is
 * triggered.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.gui.ShowModel;

import java.awt.event.ActionEvent;

public class SortByTitleAction extends GenericAction
{
	private ShowModel model;
	
	public SortByTitleAction(ShowModel model)
	{
		super("Sorter på tittel");
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		model.setSortType(ShowModel.SortType.BY_TITLE);
	}

}
