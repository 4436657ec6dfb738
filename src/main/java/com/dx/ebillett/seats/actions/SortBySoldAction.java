/*
 * Action that switches the show model given at construction to sort by sold seats each time it is
 * triggered.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.gui.ShowModel;

import java.awt.event.ActionEvent;

public class SortBySoldAction extends GenericAction
{
	private ShowModel model;
	
	public SortBySoldAction(ShowModel model)
	{
		super("Sorter på solgte");
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		model.setSortType(ShowModel.SortType.BY_SOLD);
	}

}
