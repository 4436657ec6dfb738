/*
 * Action that opens a modal seat-history dialog for the show selected in a ShowContainer.
 * setShowContainer must be called before use. It subscribes the action to the container's
 * selection and starts it disabled. valueChanged stores the selected show and enables the action
 * only for a show with seats. actionPerformed builds SeatLogDialog on a new thread behind a
 * loading page. The dialog reads the stored show and displays itself from its own constructor.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class ViewSeatLogAction extends GenericAction implements ListSelectionListener {
	// Instance variables/components ///////////////////////////////////////////
	private Show show;
	private ShowContainer showContainer;

	// Constructor /////////////////////////////////////////////////////////////
	public ViewSeatLogAction() {
		super("Seter", "Setehistorikk", null, "alt control S");
	}

	// Methods /////////////////////////////////////////////////////////////////
	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
		showContainer.addListSelectionListener(this);
		// Stays disabled until a final selection event reports a show with seats.
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		// The finally clause runs once the dialog constructor returns or throws, so the loading
		// page is disposed in both cases.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Laster historikk");
					new SeatLogDialog();
				} catch (DatabaseException e1) {
					MainFrame.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	// Interface implementations ///////////////////////////////////////////////
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			show = showContainer.getSelectedShow();
			// A selected show without seats disables the action just as no selection does.
			setEnabled(show != null && show.hasSeats());
		}
	}

	// Private inner classes ///////////////////////////////////////////////////
	/**
	 * Displays the seat history.
	 */
	private class SeatLogDialog extends JDialog implements ActionListener {
		/**
		 * The constructor shows the dialog itself; being modal, the construction call returns only
		 * after the dialog is closed.
		 */
		public SeatLogDialog() throws HeadlessException, DatabaseException {
			super(MainFrame.getMainFrame(), "Setehistorikk", true);

			Container content = getContentPane();
			content.setLayout(new BorderLayout());

			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton btnOK = new JButton("Lukk");
			btnOK.addActionListener(this);
			pnlButtons.add(btnOK);
			content.add(pnlButtons, BorderLayout.SOUTH);

			// Uses the show captured by the last selection event rather than asking the container
			// again.
			final SeatLogPanel seatLogPanel = new SeatLogPanel(show);
			content.add(seatLogPanel);

			setSize(640, 480);
			GuiUtil.enableEscape(this);
			GuiUtil.center(this);
			// Must be registered before the modal dialog is shown.
			addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					seatLogPanel.requestFocusInWindow();
				}
			});
			setVisible(true);
		}

		/**
		 * Only the Lukk button is registered, so this always closes the dialog.
		 */
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
}
