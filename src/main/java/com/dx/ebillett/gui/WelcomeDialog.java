/*
 * First-run chooser that asks whether to run with numbered seats or unnumbered admission, and
 * stores the answer as the boolean setting "plassbilletter". display shows the undecorated dialog
 * and blocks its caller on the dialog's monitor. It stays blocked until a button press saves the
 * choice, disposes the dialog and calls notify.
 */
package com.dx.ebillett.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class WelcomeDialog extends JDialog implements ActionListener {

	private JButton btnIngenPlasser;
	private JButton btnPlasser;

	public WelcomeDialog() throws HeadlessException {
		super((Frame) null, "Velkommen");
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(new LineBorder(Color.black, 2, true));
		content.setLayout(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPlasser = new JButton("Plassbilletter");
		btnIngenPlasser = new JButton("Unummererte");
		btnPlasser.addActionListener(this);
		btnIngenPlasser.addActionListener(this);
		String text = "<html><body><h1>Velkommen til ebillett</h1>Siden det er første gang du kjører må vi finne ut hvilken modus du skal kjøre i.<br>Det er to modus; plassbilletter og unummerert. Dersom du har en sal med faste plasser og acme har laget en sal til deg skal du velge plassbilletter, hvis ikke skal du velge plassløst.</body></html>";
		JEditorPane pane = new JEditorPane("text/html", text);
		pane.setEditable(false);
		content.add(pane, BorderLayout.CENTER);
		content.add(pnlButtons, BorderLayout.SOUTH);
		pnlButtons.add(btnIngenPlasser);
		pnlButtons.add(btnPlasser);
		pnlButtons.setOpaque(true);
		pnlButtons.setBackground(Color.white);
		// The dialog is undecorated, so the rounded black LineBorder on the content panel is its
		// only frame.
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(400, 300);
		// Centers the dialog by hand: on a 1280 by 1024 screen it lands at (440, 362).
		setLocation((screenSize.width - 400) / 2, (screenSize.height - 300) / 2);
	}

	public void display() {
		setVisible(true);
		// Must not be called on the event thread. The button handler that calls notify runs on
		// that thread, so waiting there would never be woken.
		synchronized (this) {
			try {
				wait();
			} catch (InterruptedException e) {
				ExceptionHandler.handle(e);
				// An interrupted wait ends the program with exit status 1, since no mode has been
				// chosen.
				System.exit(1);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnIngenPlasser) {
			Settings.getInstance().setValue("plassbilletter", false);
		} else {
			Settings.getInstance().setValue("plassbilletter", true);
		}
		dispose();
		synchronized (this) {
			notify();
		}
	}
}
