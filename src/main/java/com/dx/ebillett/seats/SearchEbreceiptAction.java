/*
 * A GUI action that opens a SearchEbreceipt window for the show currently selected in a
 * ShowContainer.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

public class SearchEbreceiptAction
	extends GenericAction
{

	private ShowContainer container;

	public SearchEbreceiptAction()
	{
		super("Søk ebillett", "Søk ebillett");
	}

	public void setShowContainer(ShowContainer container)
	{
		this.container = container;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// setShowContainer must be called before the action fires; otherwise container is null and
		// this line throws.
		new SearchEbreceipt(container.getSelectedShow()).display();
	}

}
