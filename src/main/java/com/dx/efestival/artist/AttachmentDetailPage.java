package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The artist's attachments (riders, contracts ...): add a file, open one, remove one.
 */
public class AttachmentDetailPage extends JPanel implements DetailPage<Artist> {
	private Model model = new Model();
	private JTable table = new JTable(model);
	private AddAction addAction = new AddAction();
	private Artist artist;

	public AttachmentDetailPage() {
		super(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(addAction);
		toolbar.add(new OpenAction());
		toolbar.add(new RemoveAction());
		add(toolbar, BorderLayout.NORTH);
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					open();
				}
			}
		});
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return "Vedlegg";
	}

	public void select(final Artist object) {
		artist = object;
		addAction.setEnabled(object != null);
		// The list is emptied at once so the previous artist's attachments are not shown while the
		// new ones load.
		model.set(new ArrayList<ArtistAttachment>());
		if (object != null) {
			// The query runs off the event thread, and the result is applied on it through
			// invokeLater.
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<ArtistAttachment> list = DataObject.load(ArtistAttachment.class,
								"select vedlegg.id, vedlegg.filnavn, vedlegg.mime, artist_vedlegg.* from vedlegg, artist_vedlegg where artist_vedlegg.artist_id = ? and artist_vedlegg.vedlegg_id = vedlegg.id order by lagt_inn",
								object.getId());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// If another artist was selected while loading, this result is
								// dropped. Artists are compared by identity.
								if (object == artist) {
									model.set(list);
								}
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	private ArtistAttachment getSelected() {
		int row = table.getSelectedRow();
		// The table has no row sorter, so the selected row indexes the model list directly.
		return row >= 0 ? model.list.get(row) : null;
	}

	/**
	 * Writes the attachment to a temporary file and opens it with the desktop's program.
	 */
	private void open() {
		final ArtistAttachment attachment = getSelected();
		if (attachment == null) {
			return;
		}
		new RunnableDialog(GuiUtil.getMainFrame(), "Åpner vedlegg", "Åpner vedlegg", new RunnableTask() {
			public void run() {
				try {
					byte[] data = attachment.readContent();
					// With no stored content, an error is shown and nothing is opened.
					if (data == null) {
						GuiUtil.showError("Fant ikke innholdet i vedlegget", "Vedlegg");
						return;
					}
					String filename = attachment.getFilename() != null ? attachment.getFilename() : "vedlegg";
					// The extension is kept so the desktop picks a program by file type:
					// "rider.pdf" gives the suffix ".pdf". A name without a dot gets no extension.
					int dot = filename.lastIndexOf('.');
					File file = File.createTempFile("vedlegg", dot >= 0 ? filename.substring(dot) : "");
					// The temporary file is removed when the program exits, not after opening,
					// because the opened program may still be reading it.
					file.deleteOnExit();
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					Util.openFile(file.getAbsolutePath());
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}

	/**
	 * Every action on this page is stored at once, so nothing is left for the window's save.
	 */
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public void saveValues() throws DatabaseException {
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
	}

	public void cleanup() {
	}

	public void changed(Artist object) {
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {
	}

	public void addChangeListener(ChangeListener listener) {
	}

	public void removeChangeListener(ChangeListener listener) {
	}

	private class Model extends AbstractTableModel {
		private List<ArtistAttachment> list = new ArrayList<ArtistAttachment>();
		/**
		 * Used only from getValueAt, which the table calls while painting.
		 */
		private DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		private void set(List<ArtistAttachment> list) {
			this.list = list;
			fireTableDataChanged();
		}

		public int getRowCount() {
			return list.size();
		}

		public int getColumnCount() {
			// Must match getColumnName and getValueAt, where column 2 is the default branch.
			return 3;
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Navn";
				case 1:
					return "Fil";
				default:
					return "Lagt inn";
			}
		}

		public Object getValueAt(int row, int column) {
			ArtistAttachment attachment = list.get(row);
			switch (column) {
				case 0:
					return attachment.getName();
				case 1:
					return attachment.getFilename();
				default:
					return attachment.getTimestamp() != null ? format.format(attachment.getTimestamp()) : "";
			}
		}
	}

	private class AddAction extends GenericAction {
		private AddAction() {
			super("Legg til", "Legg til vedlegg", ImageLoader.loadImageIcon("icons", "add.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
				final File file = chooser.getSelectedFile();
				// The artist is captured before the task so the file stays with the artist it was
				// chosen for.
				final Artist theArtist = artist;
				new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer vedlegg", "Lagrer vedlegg", new RunnableTask() {
					public void run() {
						try {
							ArtistAttachment attachment = new ArtistAttachment(theArtist, file.getName());
							attachment.create();
							InputStream in = new FileInputStream(file);
							try {
								attachment.saveContent(in);
							} finally {
								in.close();
							}
							// Reloads the list so the new attachment shows.
							select(theArtist);
						} catch (Exception ex) {
							GuiUtil.showError(ex);
						}
					}
				}, true);
			}
		}
	}

	private class OpenAction extends GenericAction {
		private OpenAction() {
			super("Åpne", "Åpne vedlegg", ImageLoader.loadImageIcon("icons", "folder.png"));
		}

		public void actionPerformed(ActionEvent e) {
			open();
		}
	}

	private class RemoveAction extends GenericAction {
		private RemoveAction() {
			super("Fjern", "Fjern vedlegg", ImageLoader.loadImageIcon("icons", "delete.png"));
		}

		public void actionPerformed(ActionEvent e) {
			final ArtistAttachment attachment = getSelected();
			// The confirmation is asked only when a row is selected.
			if (attachment != null && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du fjerne %s?", attachment.getName()),
					"Fjerne?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				final Artist theArtist = artist;
				// Deleting runs on a plain thread with no progress dialog, unlike add and open.
				new Thread(new Runnable() {
					public void run() {
						try {
							attachment.delete();
							select(theArtist);
						} catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}).start();
			}
		}
	}

	public void change(Change change) {
	}
}
