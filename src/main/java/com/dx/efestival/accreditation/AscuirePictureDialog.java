/*
 * A modal dialog that wraps an AscuirePicturePanel with OK and cancel buttons. getImage opens it
 * and returns the panel's image unless cancel was pressed.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AscuirePictureDialog extends JDialog implements ActionListener {
	private AscuirePicturePanel picturePanel;
	private JButton btnOK;
	private JButton btnCancel;
	private boolean cancelled = false;
	
	public AscuirePictureDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Ta bilde", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		picturePanel = new AscuirePicturePanel();
		content.add(picturePanel, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		pnlButtons.add(btnOK);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public BufferedImage getImage() {
		setSize(500, 400);
		GuiUtil.center(this);
		// The dialog is modal, so this call blocks until actionPerformed disposes it; only then is
		// cancelled read.
		setVisible(true);
		if (cancelled) return null;
		return picturePanel.getImage();
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Either button closes the dialog; only the cancel button makes getImage return null.
		cancelled = (e.getSource() == btnCancel);
		dispose();
	}

}
