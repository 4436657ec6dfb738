/*
 * Modal dialog, owned by the main frame, that lists the given cash registers and lets the user
 * choose one. OK starts disabled and valueChanged enables it only once a register is selected, so
 * the OK branch always has a selection. Choosing OK stores the register id under the "kassenummer"
 * setting and closes the dialog. Callers build it, call display(), which blocks because the dialog
 * is modal, and then read getSelectedRegister(), which stays null after Cancel or closing the
 * window.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.models.CashRegister;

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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectCashRegisterDialog extends JDialog implements ListSelectionListener, ActionListener {
	
	private JButton btnOk = new JButton("OK"), btnCancel = new JButton("Avbryt");
	private JList list;
	/**
	 * Set only by OK; null otherwise.
	 */
	private CashRegister selectedRegister;
	
	public SelectCashRegisterDialog(List<CashRegister> registers, String message) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Velg salgspunkt", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		// Wrapping the message in html tags makes the label render it as HTML.
		JLabel label = new JLabel(String.format("<html><body>%s</body></html>", message));
		label.setBorder(new EmptyBorder(3, 3, 3, 3));
		content.add(label, BorderLayout.NORTH);
		
		list = new JList(registers.toArray(new CashRegister[registers.size()]));
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		list.addListSelectionListener(this);
		
		btnOk.setEnabled(false);
		
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public void display() {
		setSize(180, 300);
		GuiUtil.center(this);
		setVisible(true);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			// Only the final selection event counts; clearing the selection disables OK again.
			btnOk.setEnabled(list.getSelectedValue() != null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			dispose();
		}
		else {
			selectedRegister = (CashRegister) list.getSelectedValue();
			// The id is narrowed to int before it is saved.
			Settings.getInstance().setValue("kassenummer", (int) selectedRegister.getId());
			dispose();
		}
	}
	
	public CashRegister getSelectedRegister() {
		return selectedRegister;
	}

}
