package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

/**
 * Toolbar action that opens the finish-line window.
 */
public class FinishFrameAction extends GenericAction {

	public FinishFrameAction() {
		super("Målvindu", "Åpne målvindu", ImageLoader.loadImageIcon("icons", "anchor.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new window each time. display refuses to open it while another scanner window owns the
		// scanner.
		new FinishFrame().display(700, 500, true);
	}

}
