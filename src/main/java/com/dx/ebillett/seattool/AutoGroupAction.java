/*
 * Toggle action that switches automatic seat group creation on and off. Each run flips its
 * selected state and copies that state into the shared SeatCreationValues.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AutoGroupAction extends GenericAction {

	public AutoGroupAction() {
		super("Auto gruppe", "Automatisk opprett gruppe", loadImageIcon("dx", "autogroup.png"));
		// Starts off, matching the flag it will write on the first run, which is true.
		setSelected(false);
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		flipSelected();
		SeatCreationValues.getInstance().setAutoCreateGroup(isSelected());
	}

}
