/*
 * Action that opens a new TopTourMasseRegistrering window each time it is triggered.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ShowTopTourMassRegistrationAction extends GenericAction {

	public ShowTopTourMassRegistrationAction() {
		super("Massepåmelding", "Massepåmelding");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new TopTourMasseRegistrering().display();
	}

}
