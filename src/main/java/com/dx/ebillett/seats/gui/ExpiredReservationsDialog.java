/*
 * Shows a modal list of expired reservations and offers three actions on it. Cancel closes the
 * dialog. The clear button asks for confirmation and then clears the expired reservations remotely
 * inside a RunnableDialog task. Change opens a date picker that moves the pickup deadline of the
 * selected row. The clear button is enabled only if the table loaded rows when it was built, and
 * the change button follows the table selection through valueChanged.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.RemoteReservations;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SelectDateDialog;
import com.dx.gui.Spacer;
import com.dx.gui.StripedScrollPane;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExpiredReservationsDialog extends JDialog implements ActionListener, ListSelectionListener {
	private JButton btnDoit;
	private JButton btnCancel;
	private JButton btnChange;
	private ExpiredReservationsTable table;
	
	public ExpiredReservationsDialog() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Utgåtte reservasjoner", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		table = new ExpiredReservationsTable();
		content.add(new StripedScrollPane(table), BorderLayout.CENTER);
		JLabel lblInfo = new JLabel("<html><body>Listen under viser utgåtte reservasjoner.<br><b>Disse vil bli ryddet ved å trykke på \"Rydd reservasjoner\"</b><br>Du kan endre dato for hentefrist ved å velge en rad og trykke på \"Endre\"</body></html>");
		JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		pnlTop.add(lblInfo);
		content.add(pnlTop, BorderLayout.NORTH);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		btnChange = new JButton("Endre");
		pnlButtons.add(btnChange);
		pnlButtons.add(new Spacer(30, -1));
		btnDoit = new JButton("Rydd reservasjoner");
		pnlButtons.add(btnDoit);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		
		btnDoit.addActionListener(this);
		btnCancel.addActionListener(this);
		btnChange.addActionListener(this);
		// Starts disabled because nothing is selected yet; valueChanged enables it once a row is
		// chosen.
		btnChange.setEnabled(false);
		// The table runs its query in its own constructor, so the row count is already final here;
		// an empty result or a failed query leaves clearing disabled.
		btnDoit.setEnabled(table.getRowCount() > 0);
		
		table.getSelectionModel().addListSelectionListener(this);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public void display() {
		// Size and position are set before setVisible because, for this modal dialog, setVisible
		// blocks until the dialog is disposed.
		setSize(750, 400);
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel) {
			dispose();
		} else if (e.getSource() == btnDoit) {
			// Only YES continues; NO or closing the prompt does nothing and leaves the dialog
			// open.
			if (JOptionPane.showConfirmDialog(this, "Alle reservasjoner i listen vil bli ryddet. Vil du fortsette?", "Rydd?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new RunnableDialog("Rydder reservasjoner", "Rydder reservasjoner...", new RunnableTask() {
					@Override
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Rydder reservasjoner");
							RemoteHttpProxy.getInstance(RemoteReservations.class).clearExpiredReservations(Connection.getInstance().getPartner());
							// Only the label text that points to expired reservations is blanked;
							// any other warning text is kept.
							if (WarningLabel.getInstance().getText().equals("Sjekk utgåtte reservasjoner")) {
								WarningLabel.getInstance().setText("");
							}
							ActivityLog.getInstance().add("Ryddet reservasjoner");
							InternalModel.getInstance().reloadShows(Connection.getInstance().getPartner());
							// The SalModel reload is skipped when SalModel has not been
							// initialized.
							if (SalModel.isInitialized()) {
								SalModel.getInstance().reload();
							}
						} catch (Exception e) {
							MainFrame.showError(e);
						} finally {
							// The loading page is closed whether clearing succeeded or threw, and
							// the dialog below is disposed in both cases.
							LoadingPage.getInstance().dispose();
						}
						ExpiredReservationsDialog.this.dispose();
					} 
				}, true);					
			}
		} else {
			// Any source other than cancel and clear is the change button. The picker starts from
			// the row's current deadline, and only a confirmed choice is passed on to the table.
			SelectDateDialog dateDialog = new SelectDateDialog(this);
			if (dateDialog.display(null, table.getSelectedEntryDate())) {
				table.setSelectedEntryDate(dateDialog.getDate());
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are ignored; getSelectedRow returns -1 when nothing is
		// selected, which disables change.
		if (!e.getValueIsAdjusting()) {
			btnChange.setEnabled(table.getSelectedRow() >= 0);
		}
	}

}
