/*
 * Opens at most one sale frame at 1200 by 700 and disables itself while that frame exists;
 * frameClosing drops the frame and re-enables the action, so a new frame can be opened.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class TopTourSaleAction extends GenericAction {

	private TopTourSaleFrame   frame;
	
	
	public TopTourSaleAction () {
		super ("P\u00e5melding", "\u00e5pne vindu for p\u00e5melding", ImageLoader.loadImageIcon ("icons", "application_form.png"));
	}
	
	
	@Override
	public void actionPerformed (ActionEvent e) {
		if (frame == null) {
			frame = new TopTourSaleFrame (this);
		    frame.display (1200, 700, true);
		    setEnabled (false);
		}
	}


	public void frameClosing () {
		frame = null;
		setEnabled (true);
	}

}
