package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks how a ticket is to be let in: by ticket ID, by the last digits of the card it was paid with,
 * or by the eBillett reference number. Only the chosen field is returned.
 */
public class SlippInnDialog extends JDialog implements ActionListener {
	/**
	 * Ticket ID is selected from the start, so the first field enabled and focused is txtBillett.
	 */
	private JRadioButton rbBillett = new JRadioButton("Billett-ID", true);
	private JRadioButton rbKort = new JRadioButton("Kredittkort (siste siffer)");
	private JRadioButton rbRef = new JRadioButton("Referansenummer");
	private JTextField txtBillett = new JTextField(14);
	private JTextField txtKort = new JTextField(14);
	private JTextField txtRef = new JTextField(14);
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	/**
	 * Stays false when the dialog is closed by Escape, the window close button or Avbryt, so
	 * display returns false in those cases.
	 */
	private boolean ok;

	public SlippInnDialog() {
		// The dialog is modal, so setVisible in display blocks until dispose is called.
		super(MainFrame.getMainFrame(), "Slipp inn", true);
		ButtonGroup group = new ButtonGroup();
		group.add(rbBillett);
		group.add(rbKort);
		group.add(rbRef);

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addRow(fields, 0, rbBillett, txtBillett);
		addRow(fields, 1, rbKort, txtKort);
		addRow(fields, 2, rbRef, txtRef);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		rbBillett.addActionListener(this);
		rbKort.addActionListener(this);
		rbRef.addActionListener(this);
		txtBillett.addActionListener(this);
		txtKort.addActionListener(this);
		txtRef.addActionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// Enter anywhere in the dialog presses OK.
		getRootPane().setDefaultButton(btnOK);
		GuiUtil.enableEscape(this);
		// Runs before pack so that only the field of the preselected mode starts enabled.
		updateFields();
		pack();
	}

	private void addRow(JPanel panel, int row, JRadioButton button, JTextField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 8);
		panel.add(button, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}

	private void updateFields() {
		txtBillett.setEnabled(rbBillett.isSelected());
		txtKort.setEnabled(rbKort.isSelected());
		txtRef.setEnabled(rbRef.isSelected());
		JTextField field = getSelectedField();
		field.requestFocusInWindow();
		field.selectAll();
	}

	private JTextField getSelectedField() {
		// The ButtonGroup keeps exactly one button selected, so txtRef is the remaining case.
		return rbBillett.isSelected() ? txtBillett : rbKort.isSelected() ? txtKort : txtRef;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnCancel) {
			ok = false;
			dispose();
		} else if (source == btnOK || source instanceof JTextField) {
			// Blank or whitespace-only input keeps the dialog open and focuses the field again.
			if (getSelectedField().getText().trim().length() == 0) {
				getSelectedField().requestFocusInWindow();
				return;
			}
			ok = true;
			dispose();
		} else {
			// The remaining sources are the radio buttons, which switch the enabled field.
			updateFields();
		}
	}

	/**
	 * Shows the dialog; true when OK was pressed with the chosen field filled in.
	 */
	public boolean display() {
		GuiUtil.center(this);
		setVisible(true);
		return ok;
	}

	public String getBillettID() {
		// The value is trimmed. It is null after a cancel or when another mode was chosen.
		return ok && rbBillett.isSelected() ? txtBillett.getText().trim() : null;
	}

	public String getKredittKort() {
		return ok && rbKort.isSelected() ? txtKort.getText().trim() : null;
	}

	public String getRefNr() {
		return ok && rbRef.isSelected() ? txtRef.getText().trim() : null;
	}
}
