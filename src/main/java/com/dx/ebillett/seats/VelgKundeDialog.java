/*
 * Modal dialog for picking one customer from a KundeTable, plus a checkbox for mailing the
 * tickets. Selection events from the table keep the stored customer and the OK button in step. OK,
 * Cancel and any table action all close the dialog, and only Cancel clears the choice first.
 * Because the dialog is modal, display() blocks until it closes, so the caller reads getKunde()
 * and sendEmail() afterwards.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.StripedViewport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class VelgKundeDialog extends JDialog implements ListSelectionListener, ActionListener {
	// Instance variables/components ///////////////////////////////////////////
	private Kunde selected;
	/**
	 * Built with the kreditt flag passed straight through, so the table decides which customers
	 * are listed.
	 */
	private KundeTable table;
	private JButton btnOK, btnCancel;
	private JCheckBox chkSendMail = new JCheckBox("Send billetter på epost");

	// Constructor /////////////////////////////////////////////////////////////
	public VelgKundeDialog(boolean kreditt) throws HeadlessException, DatabaseException {
		// Modal, so the setVisible call in display does not return until dispose runs.
		super(MainFrame.getMainFrame(), "Velg kunde", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		table = new KundeTable(kreditt);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewport(new StripedViewport(table));
		scrollPane.setOpaque(true);
		scrollPane.setBackground(Color.white);
		// Table actions are routed to actionPerformed just like OK, so they close the dialog and
		// keep the current selection.
		table.addActionListener(this);
		content.add(scrollPane);
		table.getSelectionModel().addListSelectionListener(this);

		btnOK = new JButton("OK");
		// Stays disabled until valueChanged records a non-null customer.
		btnOK.setEnabled(false);
		btnCancel = new JButton("Avbryt");
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(chkSendMail);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	// Methods /////////////////////////////////////////////////////////////////
	public void display() {
		setSize(380, 400);
		GuiUtil.center(this);		
		// Registered before setVisible, because a modal setVisible only returns after the dialog
		// has closed; focusing the table lets the keyboard act on it at once.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				table.requestFocusInWindow();
			}
		});
		setVisible(true);
	}
	
	public Kunde getKunde() {
		return selected;
	}
	
	public boolean sendEmail() {
		return chkSendMail.isSelected();
	}

	// Interface implementations ///////////////////////////////////////////////
	public void valueChanged(ListSelectionEvent e) {
		// Skips events fired while a selection is still being dragged, so only the final selection
		// is stored.
		if (!e.getValueIsAdjusting()) {
			selected = table.getSelectedKunde();
			btnOK.setEnabled(selected != null);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Any other source, OK or a table action, keeps the last highlighted customer for
		// getKunde.
		if (e.getSource() == btnCancel)
			selected = null;
		dispose();
	}
}
