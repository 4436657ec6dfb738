/*
 * Lets an authorized user remove a person's membership in an activity, stored as an
 * aktivitet_person row. setPerson sets the target and enables the action only when
 * Connection.isAuthorized passes and a person is set. Triggering the action opens a modal dialog
 * whose Model loads that person's activities on a background thread and fills the table on the
 * event thread. Choosing a row and pressing OK deletes the link on another thread and asks
 * DatabaseWatcher to reload TopTourHistoryEntry data.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RemoveKlippekortAction extends GenericAction implements SecureObject {
	private Person person;

	public RemoveKlippekortAction() {
		super("Fjern klippekort", "Fjern klippekort", ImageLoader.loadImageIcon("icons", "script_delete.png"));

		// Stays disabled until setPerson supplies a person.
		setEnabled(false);
	}

	public void setPerson(Person person) {
		this.person = person;

		setEnabled(Connection.isAuthorized(this) && person != null);
	}

	public void actionPerformed(ActionEvent e) {
		new RemoveKlippekortDialog().display();
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return null;
	}

	private class RemoveKlippekortDialog extends JDialog implements ActionListener {
		private JButton btnOK, btnCancel;
		private DXTable table;
		private Model model;

		private RemoveKlippekortDialog() throws HeadlessException {
			super(GuiUtil.getMainFrame(), "Fjern klippekort", true);

			Container content = getContentPane();
			content.setLayout(new BorderLayout());

			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			btnOK = new JButton("OK");
			pnlButtons.add(btnOK);
			btnCancel = new JButton("Avbryt");
			pnlButtons.add(btnCancel);

			model = new Model();
			table = new DXTable(model);
			table.configureColumn(0, "År", 100);
			table.configureColumn(1, "Tur", 100);
			content.add(new StripedScrollPane(table), BorderLayout.CENTER);

			content.add(pnlButtons, BorderLayout.SOUTH);

			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
		}

		public void display() {
			setSize(400, 300);
			GuiUtil.center(this);
			setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == btnOK) {
				// Copied into a final local so the delete thread uses the person shown when OK was
				// pressed, even if setPerson runs again.
				final Person person = RemoveKlippekortAction.this.person;
				// getSelectedRow returns -1 when nothing is selected; OK then leaves the dialog
				// open without deleting anything.
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}
				// Rows come from the Model query, so the id value is the aktivitet id.
				final DefaultDataObject object = model.get(row);

				// The delete runs off the event thread, and errors are passed to GuiUtil.showError
				// from that thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where person_id = ? and aktivitet_id = ?", person.getId(), object.getValue("id"));

							DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}

			// Cancel, and OK with a row selected, close the dialog.
			dispose();
		}
	}

	private class Model extends DXAbstractTableModel<DefaultDataObject> {
		/**
		 * Reused by getValueAt to pull the year out of each dato value.
		 */
		private GregorianCalendar cal = new GregorianCalendar();

		private Model() {
			// Loads in the background so the dialog opens at once. The person field is read when
			// the thread runs, and rows are added through invokeLater so the table model changes
			// only on the event thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<DefaultDataObject> data = DataObject.load(DefaultDataObject.class, "select aktivitet.id, ixshow.dato, aktivitet.navn from ixshow, aktivitet, aktivitet_person where aktivitet.frs_id = ixshow.frs_id and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? order by ixshow.dato desc", person.getId());

						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(data);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			DefaultDataObject object = data.get(rowIndex);

			if (columnIndex == 0) {
				// Column 0 shows just the year of the show date and column 1 the activity name;
				// dato must be a Date or the cast fails.
				cal.setTime((Date)object.getValue("dato"));

				return String.valueOf(cal.get(GregorianCalendar.YEAR));
			} else {
				return object.getValue("navn");
			}
		}
	}
}
