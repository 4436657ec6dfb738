/*
 * Modal dialog that lets the user pick one of the current partner's registration-enabled shows,
 * listed by year. The constructor builds the list and starts a background query whose results are
 * added to the list model on the event thread. display blocks until OK or Cancel disposes the
 * dialog, then returns the selected Show, or null when cancelled. OK stays disabled until a row is
 * selected.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXDefaultListModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectYearDialog extends JDialog implements ActionListener, ListSelectionListener {
	private JButton btnOK, btnCancel;
	private JList list;
	/**
	 * Starts true, so closing the window any way other than OK makes display return null.
	 */
	private boolean cancelled = true;
	private GregorianCalendar cal = new GregorianCalendar();
	private DXDefaultListModel<Show> model = new DXDefaultListModel<Show>();

	public SelectYearDialog() {
		super(GuiUtil.getMainFrame(), "Velg år", true);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");

		list = new JList(model);
		list.setCellRenderer(new Renderer());
		content.add(new JScrollPane(list));

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		content.add(pnlButtons, BorderLayout.SOUTH);

		btnOK.setEnabled(false);

		list.addListSelectionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		new Thread(new Runnable() {
			public void run() {
				List<Show> shows;
				try {
					// Selects shows with registrering true for this partner, ordered by dato so
					// the years appear in ascending order.
					shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and registrering is true order by ixshow.dato", Connection.getInstance().getPartner().getPartnerID());

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.addAll(shows);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public Show display() {
		setSize(300, 200);
		GuiUtil.center(this);
		// Blocks here because the dialog is modal; the selection is read after dispose.
		setVisible(true);

		if (!cancelled)
			return (Show)list.getSelectedValue();
		else
			return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			cancelled = false;
			dispose();
		} else if (e.getSource() == btnCancel) {
			dispose();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while a selection is still changing.
		if (!e.getValueIsAdjusting()) {
			btnOK.setEnabled(list.getSelectedValue() != null);
		}
	}

	private class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The super call keeps the standard selection colours, and only the text is replaced
			// with the year of the show date.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			cal.setTime(((Show)value).getDato());

			// Several shows in the same year render identically.
			setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));

			return this;
		}
	}
}
