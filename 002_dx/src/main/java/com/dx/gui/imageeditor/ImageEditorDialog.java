/*
 * Modal dialog that wraps an ImageEditor with OK and cancel buttons. display sizes, centers and
 * shows it, then blocks until a button disposes it and reports whether OK was pressed. getImage
 * afterwards reads the edited image from the embedded editor.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ImageEditorDialog extends JDialog implements ActionListener {
	private JButton		btnOK;
	private JButton		btnCancel;
	/**
	 * Starts true, so closing the dialog any way other than the OK button counts as cancelled.
	 */
	private boolean		cancelled	= true;
	private ImageEditor	editor;

	public ImageEditorDialog (Frame owner, String title, BufferedImage image) throws HeadlessException {
		super (owner, title, true);

		Container contentPane = getContentPane ();

		contentPane.setLayout (new BorderLayout ());
		editor = new ImageEditor (image);
		contentPane.add (editor, BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel (new FlowLayout ());

		btnOK = new JButton ("OK");
		btnCancel = new JButton ("Avbryt");
		pnlButtons.add (btnOK);
		pnlButtons.add (btnCancel);
		btnOK.addActionListener (this);
		btnCancel.addActionListener (this);
		contentPane.add (pnlButtons, BorderLayout.SOUTH);
	}

	public void actionPerformed (ActionEvent e) {
		if (e.getSource () == btnOK) {
			cancelled = false;
		}

		dispose ();
	}

	public boolean display (int width, int height) {
		setSize (width, height);
		GuiUtil.center (this);
		// Blocks here because the dialog is modal, and returns only after actionPerformed has
		// disposed it.
		setVisible (true);
		return !cancelled;
	}

	public BufferedImage getImage () {
		return editor.getImage ();
	}
}
