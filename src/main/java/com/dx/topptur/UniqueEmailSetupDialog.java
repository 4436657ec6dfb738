package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.gui.DateField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog for the limits of the unique e-mail export; an empty field means no limit.
 */
public class UniqueEmailSetupDialog extends JDialog implements ActionListener {
	private DateField participatedFrom = new DateField();
	private DateField participatedTo = new DateField();
	private DateField bornFrom = new DateField();
	private DateField bornTo = new DateField();
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	/**
	 * Starts true so closing the window any other way than OK counts as a cancel.
	 */
	private boolean cancelled = true;

	public UniqueEmailSetupDialog() {
		// The true flag makes the dialog modal, which is what lets display block on setVisible.
		super(GuiUtil.getMainFrame(), "Eksporter unike epost-adresser", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		// Four rows of label and field. The fields and labels arrays below must keep the same
		// length and order.
		JPanel pnlFields = new JPanel(new GridLayout(4, 2, 5, 5));
		pnlFields.setBorder(new EmptyBorder(10, 10, 10, 10));
		DateField[] fields = {participatedFrom, participatedTo, bornFrom, bornTo};
		String[] labels = {"Deltatt fra", "Deltatt til", "Født fra", "Født til"};
		for (int i = 0; i < fields.length; i++) {
			// Each field accepts null and starts empty, so a limit the user skips comes back as
			// null.
			fields[i].setAllowNull(true);
			fields[i].setDate(null);
			pnlFields.add(new JLabel(labels[i]));
			pnlFields.add(fields[i]);
		}
		content.add(pnlFields, BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		content.add(pnlButtons, BorderLayout.SOUTH);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
	}

	/**
	 * Blocks until the dialog closes; true when OK was pressed.
	 */
	public boolean display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
		return !cancelled;
	}

	/**
	 * Both buttons close the dialog, and only OK clears cancelled before dispose.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK)
			cancelled = false;
		dispose();
	}

	/**
	 * Returns null when the field was left empty.
	 */
	public Date getParticipatedFrom() {
		return participatedFrom.getDate();
	}

	public Date getParticipatedTo() {
		return participatedTo.getDate();
	}

	public Date getBornFrom() {
		return bornFrom.getDate();
	}

	public Date getBornTo() {
		return bornTo.getDate();
	}
}
