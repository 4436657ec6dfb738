package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Searches the partner's e-receipts (internet sales) by card number, e-mail, date, reference and
 * status, for the selected show or for all shows, and shows the tickets and payment log of the
 * chosen receipt.
 */
public class SearchEbreceipt extends JDialog implements ActionListener, ListSelectionListener {

	/**
	 * Which receipts to list: all, those with a payment attempt, or those bought.
	 */
	public enum SelectionParameter {
		/**
		 * The text in parentheses is what the combo box shows, through toString.
		 */
		ALL("Alle"), PAYMENT("Betaling"), BOUGHT("Kjøpt");

		private String text;

		private SelectionParameter(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private Show show;
	/**
	 * First and last part of the card number, entered on each side of the "..." label.
	 */
	private JTextField txtCc1 = new JTextField(6);
	private JTextField txtCc2 = new JTextField(4);
	private JTextField txtEpost = new JTextField(14);
	private JTextField txtRef = new JTextField(8);
	private DateField dateField = new DateField();
	private JCheckBox chkAll = new JCheckBox("Eldre");
	private JCheckBox chkShow = new JCheckBox("Kun valgt forestilling");
	private JComboBox<SelectionParameter> cmbSelection = new JComboBox<SelectionParameter>(SelectionParameter.values());
	private JButton btnSearch = new JButton("Søk");
	private JButton btnClose = new JButton("Lukk");
	private EbreceiptTable receiptTable = new EbreceiptTable();
	private EbreceiptTicketsTable ticketsTable = new EbreceiptTicketsTable();
	private BBSLogModel bbsModel = new BBSLogModel();
	private PaynetLogModel paynetModel = new PaynetLogModel();

	public SearchEbreceipt(Show show) {
		super(GuiUtil.getMainFrame(), "Søk ebillett", true);
		this.show = show;

		dateField.setAllowNull(true);
		dateField.setDate(null);
		// Without a show the box stays unchecked and disabled, so the search always covers all
		// shows.
		chkShow.setSelected(show != null);
		chkShow.setEnabled(show != null);
		// Bought receipts are listed unless the user picks another selection.
		cmbSelection.setSelectedItem(SelectionParameter.BOUGHT);

		JPanel pnlSearch = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		pnlSearch.add(new JLabel("Kort"));
		pnlSearch.add(txtCc1);
		pnlSearch.add(new JLabel("..."));
		pnlSearch.add(txtCc2);
		pnlSearch.add(new JLabel("Epost"));
		pnlSearch.add(txtEpost);
		pnlSearch.add(new JLabel("Dato"));
		pnlSearch.add(dateField);
		pnlSearch.add(new JLabel("Ref"));
		pnlSearch.add(txtRef);
		pnlSearch.add(cmbSelection);
		pnlSearch.add(chkAll);
		pnlSearch.add(chkShow);
		pnlSearch.add(btnSearch);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Billetter", new JScrollPane(ticketsTable));
		tabs.addTab("BBS", new JScrollPane(new DXTable(bbsModel)));
		tabs.addTab("Paynet", new JScrollPane(new DXTable(paynetModel)));

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(receiptTable), tabs);
		split.setResizeWeight(0.6);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnClose);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlSearch, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		btnSearch.addActionListener(this);
		btnClose.addActionListener(this);
		// Enter in the reference or e-mail field fires actionPerformed and searches; in the other
		// fields Enter reaches the default button, which also searches.
		txtRef.addActionListener(this);
		txtEpost.addActionListener(this);
		receiptTable.getSelectionModel().addListSelectionListener(this);
		getRootPane().setDefaultButton(btnSearch);
	}

	public void display() {
		setSize(1000, 640);
		GuiUtil.enableEscape(this);
		GuiUtil.center(this);
		setVisible(true);
	}

	public void search() {
		// All inputs are read here on the event thread, because Swing components should not be
		// read from the search thread.
		final Show selected = chkShow.isSelected() ? show : null;
		final String cc1 = txtCc1.getText();
		final String cc2 = txtCc2.getText();
		final String epost = txtEpost.getText();
		final java.util.Date date = dateField.getDate();
		final boolean all = chkAll.isSelected();
		final String ref = txtRef.getText();
		final SelectionParameter selection = (SelectionParameter) cmbSelection.getSelectedItem();
		final String refNr;
		try {
			// Parsed as base 16 and printed back, so "00FF" is sent as "ff". A blank reference is
			// sent as null. Text that is not hex, or does not fit in a long, stops the search with
			// an error.
			refNr = ref.trim().length() > 0 ? Long.toHexString(Long.parseLong(ref.trim(), 16)) : null;
		} catch (NumberFormatException e) {
			GuiUtil.showError("Referansen må være et heksadesimalt tall", "Feil referanse");
			return;
		}
		// The query runs on a new thread so the dialog stays responsive; each search starts
		// another thread, so two searches can overlap.
		new Thread(new Runnable() {
			public void run() {
				receiptTable.search(selected, cc1, cc2, epost, date, all, refNr, selection);
			}
		}).start();
	}

	public void actionPerformed(ActionEvent e) {
		// Every other source, the search button and the reference and e-mail fields, starts a
		// search.
		if (e.getSource() == btnClose) {
			dispose();
		} else {
			search();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Waits until the selection settles, so the three detail views load once per change.
		if (!e.getValueIsAdjusting()) {
			Ebreceipt receipt = receiptTable.getSelectedReceipt();
			ticketsTable.select(receipt);
			bbsModel.select(receipt);
			paynetModel.select(receipt);
		}
	}
}
