/*
 * Lists the applications for the selected Show in a sortable, filterable table and lets the user
 * open an attachment, approve or reject an applicant. select stores the show, and the inner Model
 * loads rows on a background thread, then fills the table on the Swing event thread. After that,
 * DatabaseWatcher callbacks keep the rows in step, and cleanup releases the model again. Approve
 * and reject write a new status, ask the watcher to reload, then open a mail dialog addressed to
 * the applicant. Rejected applications stay hidden unless the checkbox is ticked.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Applicant;
import com.dx.efestival.model.Person;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ApplicantPanel extends JPanel implements DetailPage<Show> {

	/**
	 * Shared by the table, the row filter and the actions; the actions pass getOrigSelectedRow
	 * into it, while getSelectedRow only serves as the check that a row is selected.
	 */
	private Model model = new Model();
	private SearchAndSortTable table = new SearchAndSortTable(model);
	private StripedScrollPane scrollPane = new StripedScrollPane(table);
	/**
	 * Set by select; Model.select reads it to choose between loading and clearing, and to drop
	 * results that arrive for a show no longer selected.
	 */
	private Show show;
	/**
	 * Read by RejectedFilter each time filtering runs.
	 */
	private JCheckBox chkShowRejected = new JCheckBox("Vis avviste");

	public ApplicantPanel() {
		// Column indices must match the switch in Model.getValueAt; column 0 has no header and is
		// narrow because the renderer shows only a status icon there.
		this.table.configureColumn(0, "", 20);
		this.table.configureColumn(1, "Fornavn", 100);
		this.table.configureColumn(2, "Etternavn", 100);
		this.table.configureColumn(3, "Epost", 120);
		this.table.configureColumn(4, "Mobil", 80);
		this.table.configureColumn(5, "Søkt", 80);
		this.table.configureColumn(6, "Vedlegg", 200);
		this.table.setRenderer(new Renderer());
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new AttachmentAction());
		toolbar.add(new ApproveAction());
		toolbar.add(new RejectAction());
		toolbar.add(this.chkShowRejected);
		this.setLayout(new BorderLayout());
		this.add(toolbar, BorderLayout.NORTH);
		this.add(this.scrollPane, BorderLayout.CENTER);
		// The filter reads the checkbox only while filtering runs, so the listener below re-runs
		// filtering whenever the box is toggled.
		this.table.addFilter(new RejectedFilter());
		this.chkShowRejected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ApplicantPanel.this.table.updateFiltering();
			}
		});
	}

	/**
	 * The panel edits nothing in the show itself, so validation always passes and the save and
	 * change-tracking methods below do nothing.
	 */
	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Søkere";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * The show is stored before the model is asked to load, because Model.select and its
	 * stale-result check both read this field.
	 */
	@Override
	public void select(Show object) {
		this.show = object;
		this.model.select(object);
	}

	@Override
	public void saveValues() throws DatabaseException {
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
	}

	/**
	 * Releases the model from the shared watcher, the counterpart of the load in Model.select that
	 * passes the model as its container.
	 */
	@Override
	public void cleanup() {
		DatabaseWatcher.getInstance().release(this.model);
	}

	@Override
	public void changed(Show object) {
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void clearChanges() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
	}

	/**
	 * Holds the Applicant rows; as a DataObjectContainer it gets the watcher's add, remove and
	 * change notifications, and it applies each one inside invokeLater so the row list is only
	 * modified on the event thread.
	 */
	private class Model extends DXAbstractTableModel<Applicant> implements DataObjectContainer {
		@Override
		public int getColumnCount() {
			return 7;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Applicant applicant = this.data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return applicant.getStatus();
			case 1:
				return applicant.getFirstname();
			case 2:
				return applicant.getLastname();
			case 3:
				return applicant.getEmail();
			case 4:
				return applicant.getMobile();
			case 5:
				return applicant.getApplied();
			default:
				return applicant.getAttachmentName();
			}
		}

		/**
		 * A non-null show starts a background load; a null show clears the table at once on the
		 * calling thread.
		 */
		public void select(final Show object) {
			if (ApplicantPanel.this.show != null) {
				new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							// Detaches the model from the watcher before the new load passes the
							// model as its container again.
							DatabaseWatcher.getInstance().release(Model.this);
							// The left join on vedlegg keeps applications that have no
							// attachment row.
							final List<Applicant> applicants =
									DataObject.load(
											Applicant.class,
											Model.this,
											"select fornavn, etternavn, mobil, epost, soknad.*, filnavn from person, soknad left join vedlegg on soknad.vedlegg_id = vedlegg.id where soknad.frs_id = ? and soknad.person_id = person.id",
											object.getShowID());
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// If another show was selected while the query ran, the result
									// is dropped, so a slow load for show A cannot overwrite the
									// rows of show B.
									if (object != ApplicantPanel.this.show) {
										return;
									}
									// Replaces the whole list rather than merging it with the rows
									// of the previous show.
									clear();
									addAll(applicants);
								}
							});
						} catch (DatabaseException e) {
							// On failure, the error is shown and the table keeps whatever rows it
							// had.
							GuiUtil.showError(e);
						}
					}
				}).start();
			} else {
				clear();
			}
		}

		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Applicant applicant = (Applicant) objects.get(i);
						// Only rows already present are removed; the contains and indexOf lookups
						// here and below depend on how Applicant defines equality.
						if (Model.this.data.contains(applicant)) {
							Model.this.remove(applicant);
						}
					}
				}
			});
		}

		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Applicant applicant = (Applicant) objects.get(i);
						// Skips applicants already in the list, so a repeated notification adds no
						// duplicate row.
						if (!Model.this.data.contains(applicant)) {
							Model.this.add(applicant);
						}
					}
				}
			});
		}

		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Applicant applicant = (Applicant) objects.get(i);
						int index = Model.this.data.indexOf(applicant);
						if (index >= 0) {
							// Updates the existing instance in place and repaints just that row;
							// for example, a change matching index 3 fires rowsUpdated(3, 3).
							Model.this.data.get(index).update(applicant);
							Model.this.fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}
	}

	/**
	 * One renderer component is reused for every cell, so state set for one column must be reset
	 * for the others.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The superclass sets the text and colours from the value; the steps below only add an
			// icon or replace the text.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0) {
				Applicant.Status status = (Applicant.Status) value;
				// Yellow marks a new application, red a rejected one and green an approved one.
				switch (status) {
				case ny:
					this.setIcon(ImageLoader.loadImageIcon("icons", "bullet_yellow.png"));
					break;
				case avvist:
					this.setIcon(ImageLoader.loadImageIcon("icons", "bullet_red.png"));
					break;
				case godkjent:
					this.setIcon(ImageLoader.loadImageIcon("icons", "bullet_green.png"));
					break;
				}
			} else {
				// Clears the icon left over from a status cell rendered earlier with this same
				// component.
				this.setIcon(null);
			}

			if (column == 5) {
				// Replaces the default text of the applied date with the short date style of the
				// default locale.
				this.setText(this.dateFormat.format(value));
			}

			return this;
		}
	}

	/**
	 * Runs the command "open" followed by the first argument and copies the process's standard
	 * output to System.out line by line until the stream ends; it needs at least one argument.
	 */
	public static void main(String[] args) throws IOException {
		Process process = Runtime.getRuntime().exec("open " + args[0]);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = reader.readLine();
		while (line != null) {
			System.out.println(line);
			line = reader.readLine();
		}
	}

	/**
	 * Writes the selected application's attachment into the working directory and opens it with
	 * the system handler.
	 */
	private class AttachmentAction extends GenericAction implements ListSelectionListener {

		private AttachmentAction() {
			super("Vis vedlegg", "Vis vedlegg til søknaden", ImageLoader.loadImageIcon("icons", "cb.gif"));
			// Starts disabled; valueChanged enables it once a row is selected.
			this.setEnabled(false);
			ApplicantPanel.this.table.getSelectionModel().addListSelectionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The database read and the file write run inside a RunnableDialog task that shows a
			// progress message while they work.
			new RunnableDialog(GuiUtil.getMainFrame(), "Åpner vedlegg", "Åpner vedlegg", new RunnableTask() {
				@Override
				public void run() {
					ResultSet result = null;
					try {
						Applicant applicant = ApplicantPanel.this.model
								.get(ApplicantPanel.this.table.getOrigSelectedRow());
						// Applications without an attachment id do nothing.
						if (applicant.getAttachmentID() != null) {
							result = Database.query("select filnavn, mime, data from vedlegg where id = ?",
									applicant.getAttachmentID());
							if (result.next()) {
								// getName keeps only the last path segment of the stored name, so
								// "a/b/cv.pdf" becomes cv.pdf in the working directory.
								File file = new File(Util.getWorkingDirectory(), new File(result.getString("filnavn")).getName());
								File directory = file.getParentFile();
								// The target must sit directly in the working directory once paths
								// are made canonical; otherwise an IOException is raised and
								// shown.
								if (directory == null
										|| !directory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
									throw new IOException("Ugyldig filnavn: " + result.getString("filnavn"));
								}
								// The copy is marked for deletion when the JVM exits.
								file.deleteOnExit();
								FileOutputStream outputStream = new FileOutputStream(file);
								InputStream inputStream = result.getBinaryStream("data");
								IOUtil.copy(inputStream, outputStream);
								inputStream.close();
								outputStream.close();
								Util.openFile(file.getAbsolutePath());
							}
						}
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					} catch (SQLException e) {
						GuiUtil.showError(e);
					} catch (IOException e) {
						GuiUtil.showError(e);
					} finally {
						// Runs on every path, including when no query was made and result is still
						// null.
						Database.release(result);
					}
				}
			}, true);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Ignores intermediate events while a selection is still being dragged.
			if (!e.getValueIsAdjusting()) {
				this.setEnabled(ApplicantPanel.this.table.getSelectedRow() >= 0);
			}
		}
	}

	private class ApproveAction extends GenericAction implements ListSelectionListener, MailClientListener {

		/**
		 * Set in actionPerformed before the dialog is shown; sendMail and cancel dispose it
		 * through this field.
		 */
		private MailClientDialog mailDialog;

		private ApproveAction() {
			super("Godkjenn søker", "Godjenn søker", ImageLoader.loadImageIcon("icons", "user_go.png"));
			this.setEnabled(false);
			ApplicantPanel.this.table.getSelectionModel().addListSelectionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final Applicant applicant = ApplicantPanel.this.model.get(ApplicantPanel.this.table.getOrigSelectedRow());
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					String.format("Vil du godkjenne %s %s?", applicant.getFirstname(), applicant.getLastname()),
					"Godkjenning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner søker", "Godkjenner søker", new RunnableTask() {
					@Override
					public void run() {
						try {
							// Activates the person and then marks the application approved, both
							// before any mail is composed.
							Database.execute("update person set status = ? where id = ?", Person.Status.aktiv.toString(),
									applicant.getPersonID());
							Database.execute("update soknad set status = ? where id = ?", Applicant.Status.godkjent.toString(),
									applicant.getID());
							// Reloading both classes makes the watcher notify containers such as
							// Model, which then refreshes the status icon.
							DatabaseWatcher.getInstance().reload(Person.class);
							DatabaseWatcher.getInstance().reload(Applicant.class);
							// The dialog is created with the partner's e-mail address, shows no Cc
							// field and is addressed only to the applicant.
							ApproveAction.this.mailDialog = new MailClientDialog(ApproveAction.this, Connection
									.getInstance().getPartner().getEpost());
							ApproveAction.this.mailDialog.getMailClient().setShowCc(false);
							ApproveAction.this.mailDialog.getMailClient().setTo(Arrays.asList(applicant.getEmail()));
							ApproveAction.this.mailDialog.display();
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		}

		@Override
		public void sendMail(MailClient source) {
			final Mail mail = new Mail();
			mail.configure(source);
			// The sender's display name is the partner description.
			mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
						// The dialog is disposed only after a successful send, so after an error
						// it stays open and the mail can be sent again.
						ApproveAction.this.mailDialog.dispose();
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		@Override
		public void cancel(MailClient source) {
			this.mailDialog.dispose();
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				this.setEnabled(ApplicantPanel.this.table.getSelectedRow() >= 0);
			}
		}
	}

	/**
	 * Works like ApproveAction, but only the application is set to rejected; the person's status
	 * is not changed.
	 */
	private class RejectAction extends GenericAction implements ListSelectionListener, MailClientListener {

		private MailClientDialog mailDialog;

		private RejectAction() {
			super("Avvis søker", "Avvis søker", ImageLoader.loadImageIcon("icons", "user_delete.png"));
			this.setEnabled(false);
			ApplicantPanel.this.table.getSelectionModel().addListSelectionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final Applicant applicant = ApplicantPanel.this.model.get(ApplicantPanel.this.table.getOrigSelectedRow());
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					String.format("Vil du avvise %s %s?", applicant.getFirstname(), applicant.getLastname()), "Avvis",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner søker", "Godkjenner søker", new RunnableTask() {
					@Override
					public void run() {
						try {
							Database.execute("update soknad set status = ? where id = ?", Applicant.Status.avvist.toString(),
									applicant.getID());
							// Only the Applicant class is reloaded, since no person row was
							// changed.
							DatabaseWatcher.getInstance().reload(Applicant.class);
							RejectAction.this.mailDialog = new MailClientDialog(RejectAction.this, Connection
									.getInstance().getPartner().getEpost());
							RejectAction.this.mailDialog.getMailClient().setShowCc(false);
							RejectAction.this.mailDialog.getMailClient().setTo(Arrays.asList(applicant.getEmail()));
							RejectAction.this.mailDialog.display();
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		}

		@Override
		public void cancel(MailClient source) {
			this.mailDialog.dispose();
		}

		@Override
		public void sendMail(MailClient source) {
			final Mail mail = new Mail();
			mail.configure(source);
			mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
						// As in ApproveAction, a failed send leaves the dialog open.
						RejectAction.this.mailDialog.dispose();
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				this.setEnabled(ApplicantPanel.this.table.getSelectedRow() >= 0);
			}
		}
	}

	/**
	 * A row is kept unless it is rejected; for example, a rejected row is hidden while the box is
	 * clear and shown once it is ticked.
	 */
	private class RejectedFilter implements TableSearchFilter {
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			return ApplicantPanel.this.model.get(row).getStatus() != Applicant.Status.avvist
					|| ApplicantPanel.this.chkShowRejected.isSelected();
		}
	}
}
