/*
 * Lets the user edit the partner's Norwegian welcome message, stored as one row of the tekst
 * table. display loads the current text on a background thread while the modal dialog is shown. OK
 * writes a non-blank message back on another thread, updating the existing row or inserting one.
 * Both OK and Cancel close the dialog.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ChangeWelcomeMessageDialog extends JDialog implements ActionListener {

	private JTextArea txtMessage;
	private JButton btnOK;
	
	/**
	 * The dialog is modal, so display blocks in setVisible until actionPerformed disposes it.
	 */
	public ChangeWelcomeMessageDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Endre velkomstmelding", true);
		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());
		JLabel lblInfo = new JLabel("<html><body>Her kan du endre velkomstmelding.<br>Legg inn den ønkede meldingen. Det vil bli lagt til en linje med 'Ditt passord er xxxxx'.</html></body>");
		lblInfo.setBorder(new EmptyBorder(3, 3, 3, 3));
		content.add(lblInfo, BorderLayout.NORTH);
		this.txtMessage = new JTextArea();
		content.add(new JScrollPane(this.txtMessage), BorderLayout.CENTER);
		GuiUtil.configureLineWrap(this.txtMessage);
		// Stays disabled until the load in display finishes, so nothing the user types can be
		// overwritten by the loaded text; if the load fails, it stays disabled.
		this.txtMessage.setEnabled(false);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.btnOK = new JButton("OK");
		pnlButtons.add(this.btnOK);
		JButton btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		this.btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public void display() {
		this.setSize(400, 300);
		GuiUtil.center(this);
		// The load thread starts before setVisible because setVisible blocks on the modal dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select tekst from tekst where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", Connection.getInstance().getPartner().getPartnerID());
					if (objects != null && objects.size() > 0) {
						// Uses the first matching row, and a null tekst value becomes an empty
						// string; if no row exists, the area stays empty but is still enabled.
						String message = objects.get(0).getValue("tekst") == null ? "" : (String)objects.get(0).getValue("tekst");
						ChangeWelcomeMessageDialog.this.txtMessage.setText(message);
					}
					ChangeWelcomeMessageDialog.this.txtMessage.setEnabled(true);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
		this.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.btnOK) {
			final String message = this.txtMessage.getText();
			// A blank or whitespace-only message is not saved, but the dialog still closes below.
			if (message.trim().length() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							long partnerID = Connection.getInstance().getPartner().getPartnerID();
							// A count of existing rows decides between update and insert, so at
							// most one insert is made per save.
							if (Database.count("select count(*) from tekst where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", partnerID) > 0) {
								Database.execute("update tekst set tekst = ? where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", message, partnerID);
							} else {
								Database.execute("insert into tekst (tekst_id, partner_id, sprak, tekst) values ('efestival_velkomst_melding', ?, 'no', ?)", partnerID, message);
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		// Runs for both buttons; the save thread continues after the dialog is gone.
		this.dispose();
	}

}
