/*
 * An action that opens a new ChangeWelcomeMessageDialog for editing the welcome message each time
 * it is performed.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ChangeWelcomeMessageAction extends GenericAction {

	public ChangeWelcomeMessageAction() {
		super("Endre velkomstmelding", "Endre velkomstmelding");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new ChangeWelcomeMessageDialog().display();
	}
	
	
}
