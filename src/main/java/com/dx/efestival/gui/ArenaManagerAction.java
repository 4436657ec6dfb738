/*
 * An action labelled "Arenaplanlegger" that opens a new ArenaManager window of 1024 by 768 each
 * time it is performed.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class ArenaManagerAction extends GenericAction {

	public ArenaManagerAction() {
		super("Arenaplanlegger", "Arenaplanlegger", ImageLoader.loadImageIcon("icons", "clock.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		new ArenaManager().display(1024, 768, true);
	}
	
}
