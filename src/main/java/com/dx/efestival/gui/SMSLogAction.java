/*
 * Action labelled "SMS Logg" that opens a new 800 by 600 SMSLogFrame each time it fires.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SMSLogAction extends GenericAction {
	public SMSLogAction() {
		super("SMS Logg", "Vis SMS logg");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new SMSLogFrame().display(800, 600);
	}
}
