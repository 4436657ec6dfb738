/*
 * Toggle action for automatic seat numbering. When it is switched on, it asks for a start value
 * and a numbering scheme through SelectNumberingDialog and stores them, along with the flag, in
 * the shared SeatCreationValues. When it is switched off, only the flag is cleared.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AutoNumberAction extends GenericAction {

	public AutoNumberAction() {
		super("Auto nummerer", "Autonummerer seter", loadImageIcon("dx", "autonumber.png"));
		setSelected(false);
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		flipSelected();
		if (isSelected()) {
			SeatCreationValues.getInstance().setAutoNumber(true);
			SelectNumberingDialog selectNumberingDialog = new SelectNumberingDialog();
			// Start and scheme are read as soon as the dialog has been constructed, so they are
			// whatever it holds once its constructor returns.
			SeatCreationValues.getInstance().setAutoNumberStart(selectNumberingDialog.getStart());
			SeatCreationValues.getInstance().setAutoNumbering(selectNumberingDialog.getNumbering());
		} else {
			// Start and scheme from an earlier run are left in place.
			SeatCreationValues.getInstance().setAutoNumber(false);
		}
	}

}
