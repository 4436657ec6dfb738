/*
 * Subclass of the text dialog that adds nothing beyond calling the superclass constructor.
 */
package com.dx.efestival.accreditation;

import com.dx.gui.TextGraphicsDialog;

import java.awt.HeadlessException;

public class TextGraphicsDialogCombo extends TextGraphicsDialog {

	public TextGraphicsDialogCombo() throws HeadlessException {
		super();
	}


}
