/*
 * Shows a modal error dialog owned by the application's main frame, with an image on the left, the
 * title in bold above the message, and an OK button that disposes it. The constructor builds,
 * sizes, centres and shows the dialog itself, so creating one is enough. Because it is modal,
 * setVisible blocks the calling thread until the dialog is closed.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ErrorDialog extends JDialog implements ActionListener {
	
	public ErrorDialog(String title, String message) throws HeadlessException {
		super(GuiUtil.getMainFrame(), title, true);
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		JLabel lblMessage = new JLabel(String.format("<html><body><b>%s</b><br>%s</body></html>",title,message));
		// The label font is forced plain so only the bold-tagged title appears bold.
		lblMessage.setFont(lblMessage.getFont().deriveFont(Font.PLAIN));
		
		JPanel pnlMessage = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlMessage.add(lblMessage);
		
		ImagePanel imagePanel = new ImagePanel(ImageLoader.loadImage("dx","feil.jpg"));
		content.add(imagePanel,BorderLayout.WEST);
		JButton btnOK = new JButton("OK");
		JPanel pnlMain = new JPanel(new BorderLayout());
		pnlMain.add(pnlMessage, BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout());
		pnlButtons.add(btnOK);
		pnlMain.add(pnlButtons, BorderLayout.SOUTH);
		content.add(pnlMain, BorderLayout.CENTER);
		
		btnOK.addActionListener(this);
		
		// The fixed 400x165 content size is set before pack so the dialog packs to it.
		content.setPreferredSize(new Dimension(400,165));
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}
	

	/**
	 * Returns only after the modal dialog is closed.
	 */
	public static void showMessage(String title, String message) {
		new ErrorDialog(title, message);
	}
	
	
	
	@Override
	public void actionPerformed(ActionEvent e) {	
		dispose();
	}
	
	/**
	 * The main frame must be set first, since the dialog uses it as its owner.
	 */
	public static void main(String[] args) {
		JFrame frame = GuiUtil.createFrame(new JPanel(),400,300);
		GuiUtil.setMainFrame(frame);
		new ErrorDialog("Feil har oppstått","Hvordan kunne dette gå til??");
	}
}
