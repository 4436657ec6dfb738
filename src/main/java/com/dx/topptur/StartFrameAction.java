/*
 * Action that opens a new StartFrame at 700×500, fitted to the desktop, each time it is triggered.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class StartFrameAction extends GenericAction {

	public StartFrameAction() {
		super("Startvindu", "\u00c3\u0085pne startvindu", ImageLoader.loadImageIcon("icons", "flag_green.png"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		new StartFrame().display(700, 500, true);
	}

}
