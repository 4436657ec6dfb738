/*
 * Shows a modal error dialog owned by the main frame, with an image on the left, the title in bold
 * above the message, and an OK button that disposes it. The constructor builds, sizes, centres and
 * shows the dialog itself. Because the dialog is modal, setVisible blocks until it closes, so
 * showMessage returns only after the user dismisses it.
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
	public ErrorDialog(String title,String message) throws HeadlessException {
		super(GuiUtil.getMainFrame(), title, true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JLabel label = new JLabel(String.format("<html><body><b>%s</b><br>%s</body></html>", title, message));
		// The font is set to plain so that only the title, wrapped in b tags, appears bold.
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		JPanel pnlMessage = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlMessage.add(label);
		ImagePanel imagePanel = new ImagePanel(ImageLoader.loadImage("dx","feil.jpg"));
		content.add(imagePanel, BorderLayout.WEST);
		JButton btnOK = new JButton("OK");
		JPanel pnlMain = new JPanel(new BorderLayout());
		pnlMain.add(pnlMessage, BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout());
		pnlButtons.add(btnOK);
		pnlMain.add(pnlButtons, BorderLayout.SOUTH);
		content.add(pnlMain, BorderLayout.CENTER);
		btnOK.addActionListener(this);
		// pack sizes the dialog around this fixed 400 by 165 content area, whatever the length of
		// the message.
		content.setPreferredSize(new Dimension(400, 165));
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}
	public static void showMessage(String title, String message) {
		new ErrorDialog(title, message);
	}
	public static void main(String[] args) {
		// The main frame is set first because the dialog constructor uses it as the owner.
		JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
		GuiUtil.setMainFrame(frame);
		new ErrorDialog("Feil har oppstått", "Hvordan kunne dette gå til??");
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
