package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SelectLeietakerDialog;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Edits the tenant selected in the tenant picker.
 */
public class EditLeietakerAction extends GenericAction {
	private SelectLeietakerDialog parent;

	public EditLeietakerAction() {
		super("Endre", "Endre leietaker", ImageLoader.loadImageIcon("dx", "editSource.png"));
		setShowText(true);
	}

	/**
	 * Must be set before the action runs, because actionPerformed reads the selected tenant
	 * through the parent's table.
	 */
	public void setParent(SelectLeietakerDialog parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		Leietaker leietaker = parent.getTable().getSelectedLeietaker();
		if (leietaker != null) {
			edit(parent, leietaker, false);
		}
	}

	/**
	 * Modal form for the tenant's fields; OK saves and reloads the tenant cache, cancel deletes the
	 * tenant when deleteOnCancel is set (a tenant just created by NyLeietakerAction).
	 */
	static void edit(JDialog owner, final Leietaker leietaker, final boolean deleteOnCancel) {
		// The dialog is modal, so setVisible at the end blocks until OK or cancel disposes it.
		final JDialog dialog = new JDialog(owner, "Leietaker", true);
		final JTextField txtNavn = new JTextField(leietaker.getNavn(), 25);
		final JTextField txtAddr1 = new JTextField(leietaker.getAddr1(), 25);
		final JTextField txtAddr2 = new JTextField(leietaker.getAddr2(), 25);
		final JTextField txtPostnr = new JTextField(leietaker.getPostnummer(), 6);
		final JTextField txtPoststed = new JTextField(leietaker.getPoststed(), 25);
		final JTextField txtTelefon = new JTextField(leietaker.getTelefonNummer(), 15);
		final JTextField txtEpost = new JTextField(leietaker.getEmail(), 25);
		final JTextField txtKontakt = new JTextField(leietaker.getKontaktPerson(), 25);
		final JCheckBox chkVis = new JCheckBox("Vis i program", leietaker.isVisIApp());

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(new EmptyBorder(6, 6, 6, 6));
		// Labels and fields are parallel arrays of the same length and order. The empty labels
		// belong to the second address line and the check box.
		String[] labels = {"Navn", "Adresse", "", "Postnr", "Poststed", "Telefon", "Epost", "Kontaktperson", ""};
		java.awt.Component[] fields = {txtNavn, txtAddr1, txtAddr2, txtPostnr, txtPoststed, txtTelefon, txtEpost, txtKontakt, chkVis};
		// Each row puts its label in column 0 and its field in column 1, stretched horizontally.
		// The constraints object can be changed between the two adds because GridBagLayout keeps
		// its own copy on add.
		for (int i = 0; i < labels.length; i++) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = i;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 6);
			form.add(new JLabel(labels[i]), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			form.add(fields[i], c);
		}

		JButton btnOK = new JButton("OK");
		JButton btnCancel = new JButton("Avbryt");
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				leietaker.setNavn(txtNavn.getText());
				leietaker.setAddr1(txtAddr1.getText());
				leietaker.setAddr2(txtAddr2.getText());
				leietaker.setPostnummer(txtPostnr.getText());
				leietaker.setPoststed(txtPoststed.getText());
				leietaker.setTelefonNummer(txtTelefon.getText());
				leietaker.setEmail(txtEpost.getText());
				leietaker.setKontaktPerson(txtKontakt.getText());
				leietaker.setVisIApp(chkVis.isSelected());
				// On a save error the dialog stays open, so the entered values are not lost.
				try {
					leietaker.save();
					// Reloaded so that other views show the saved values.
					OrdreCache.getInstance().synch();
					dialog.dispose();
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
				}
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the delete fails, the error is shown and the dialog still closes.
				if (deleteOnCancel) {
					try {
						leietaker.delete();
						OrdreCache.getInstance().synch();
					} catch (DatabaseException e1) {
						MainFrame.showError(e1.getMessage(), "Feil under sletting", e1);
					}
				}
				dialog.dispose();
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(form, BorderLayout.CENTER);
		dialog.getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		dialog.pack();
		GuiUtil.center(dialog);
		// The method returns only after the dialog has been closed.
		dialog.setVisible(true);
	}
}
