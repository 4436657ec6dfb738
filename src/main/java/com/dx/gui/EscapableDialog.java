/*
 * Dialog that carries an escape-closes flag, true by default, and offers constructors that pass
 * straight through to JDialog. Only the flag is kept here; acting on an Escape key press is left
 * to code that uses the dialog.
 */
package com.dx.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.JDialog;

public class EscapableDialog extends JDialog {
	/**
	 * Defaults to true, so new dialogs report that Escape closes them until setEscapeCloses(false)
	 * is called.
	 */
	private boolean escapeCloses = true;
	
	public EscapableDialog() throws HeadlessException {
		super();
	}

	public EscapableDialog(Frame owner) throws HeadlessException {
		super(owner);
	}

	public EscapableDialog(Frame owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
	}

	public EscapableDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title);
	}

	public EscapableDialog(Frame owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
	}

	public EscapableDialog(Frame owner, String title, boolean modal,
			GraphicsConfiguration gc) {
		super(owner, title, modal, gc);
	}

	public EscapableDialog(Dialog owner) throws HeadlessException {
		super(owner);
	}

	public EscapableDialog(Dialog owner, boolean modal)
			throws HeadlessException {
		super(owner, modal);
	}

	public EscapableDialog(Dialog owner, String title)
			throws HeadlessException {
		super(owner, title);
	}

	public EscapableDialog(Dialog owner, String title, boolean modal)
			throws HeadlessException {
		super(owner, title, modal);
	}

	public EscapableDialog(Dialog owner, String title, boolean modal,
			GraphicsConfiguration gc) throws HeadlessException {
		super(owner, title, modal, gc);
	}

	public boolean isEscapeCloses() {
		return escapeCloses;
	}

	public void setEscapeCloses(boolean escapeCloses) {
		this.escapeCloses = escapeCloses;
	}
	
}
