/*
 * Shows a component in a modal dialog with a centred close button. If the component implements
 * ViewerDialogContent, it is told when the dialog is displayed and when it is disposed.
 */
package com.dx.ebillett.general.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ViewerDialog extends JDialog implements ActionListener {

	private Component content;
	
	/**
	 * Constructor
	 * @param owner
	 * @param tittel
	 * @throws HeadlessException
	 */
	public ViewerDialog(Dialog owner, String tittel, Component content) throws HeadlessException {
		super(owner, tittel, true);
		this.content = content;
		
		initContent();
	}
	
	/**
	 * Constructor
	 * @param tittel
	 * @throws HeadlessException
	 */
	public ViewerDialog(String tittel, Component content) throws HeadlessException {
		super(MainFrame.getMainFrame(), tittel, true);
		this.content = content;
		
		initContent();
	}

	private void initContent() {
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.add(content, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton btnLukk = new JButton("Lukk");
		// The dialog listens to its own button, so pressing it runs actionPerformed and therefore
		// dispose.
		btnLukk.addActionListener(this);
		pnlButtons.add(btnLukk);
		
		container.add(pnlButtons, BorderLayout.SOUTH);
	}

	/**
	 * Brukes for å vise dialogen
	 * @param width
	 * @param height
	 */
	public void display(int width, int height) {
		setSize(width, height);
		GuiUtil.center(this);

		// The content is notified before setVisible because setVisible(true) on a modal dialog
		// blocks until the dialog closes, so a later call would come too late.
		if (content instanceof ViewerDialogContent) {
			((ViewerDialogContent)content).dialogOpened(this);
		}

		setVisible(true);
	}
	
	/**
	 * Every dispose, whether from the button or elsewhere, first notifies the content so it can
	 * detach from this viewer before the window is released.
	 */
	public void dispose() {
		if (content instanceof ViewerDialogContent) {
			((ViewerDialogContent)content).dialogClosed(this);
		}
		
		super.dispose();
	}
	
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
