/*
 * Lets the user choose a show from a modal list whose entries each display only the year of the
 * show's date, then builds the report URL from the current partner's ID and the chosen show's ID.
 * init loads the shows, opens the dialog and stores the pick in the show field, which generateUrl
 * reads, so init must succeed first. The cell renderer reuses the report's calendar field.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.HtmlReport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeltakerListeYearReport extends HtmlReport {
	private Show show;
	private GregorianCalendar cal = new GregorianCalendar();

	@Override
	protected String generateUrl() throws MalformedURLException {
		return String.format("http://www.vendor.example/ebillett/bot.php?p_id=%d&frs_id=%d", Connection.getInstance().getPartner().getPartnerID(), show.getShowID());
	}

	@Override
	public boolean init(Show initialShow) {
		try {
			// Only shows of the current partner with registration enabled and a matching sale row
			// are listed, newest date first, so several shows in one year appear as repeated
			// entries with the same year.
			List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where p_id = ? and registrering is true and ixshow.frs_id = ixshow_sale.ixshow_id order by dato desc", Connection.getInstance().getPartner().getPartnerID());
			Dialog dialog = new Dialog(shows);
			Show show = dialog.display();
			// A null pick means the dialog was cancelled or closed, and the show field keeps its
			// previous value.
			if (show == null)
				return false;
			this.show = show;
			return true;
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
			return false;
		}
	}

	@Override
	public String getName() {
		return "Deltakerliste - år";
	}

	@Override
	public boolean needsSelectShow() {
		// The framework's show picker is not needed because init ignores initialShow and runs its
		// own selection dialog.
		return false;
	}

	@Override
	public int getAuthorizationLevel() {
		return 9;
	}

	@Override
	public String getDescription() {
		return "Viser deltakerliste med turer";
	}
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The shared calendar is overwritten on each call before the year is read, so a show
			// dated in 2019 renders as "2019".
			cal.setTime(((Show) value).getDato());
			setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));
			return this;
		}
	}
	private class Dialog extends JDialog implements ActionListener, ListSelectionListener {
		/**
		 * Stays true unless OK is pressed, so closing the window also counts as cancelling.
		 */
		private boolean cancelled = true;
		private JButton btnOK = new JButton("OK"), btnCancel = new JButton("Avbryt");
		private JList list;

		private Dialog(List<Show> shows) throws HeadlessException {
			// The dialog is modal, so setVisible in display blocks until actionPerformed disposes
			// it.
			super(GuiUtil.getMainFrame(), "Velg år", true);
			
			Container content = getContentPane();
			content.setLayout(new BorderLayout());

			list = new JList<Show>(shows.toArray(new Show[shows.size()]));
			list.setCellRenderer(new Renderer());
			content.add(new JScrollPane(list));
			
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			pnlButtons.add(btnOK);
			pnlButtons.add(btnCancel);
			content.add(pnlButtons, BorderLayout.SOUTH);	
			
			// OK stays disabled until valueChanged sees a selected entry, so a confirmed dialog
			// always has a selected value.
			btnOK.setEnabled(false);
			list.addListSelectionListener(this);
			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
		}
		public Show display() {
			setSize(300, 200);
			GuiUtil.center(this);
			setVisible(true);
			if (!cancelled)
				return (Show) list.getSelectedValue();
			return null;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnOK)
				cancelled = false;
			dispose();
		}
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are skipped, and OK is re-enabled only once the
			// selection has settled.
			if (!e.getValueIsAdjusting())
				btnOK.setEnabled(list.getSelectedValue() != null);
			
		}		
	}
}
