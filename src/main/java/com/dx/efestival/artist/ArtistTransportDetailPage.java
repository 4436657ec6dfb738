package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The artist's transports in the open project; new ones for the artist and its members, and
 * editing on double click.
 */
public class ArtistTransportDetailPage extends JPanel implements DetailPage<Artist> {
	private Model model = new Model();
	private JTable table = new JTable(model);
	private AddAction addAction = new AddAction();
	private Artist artist;

	public ArtistTransportDetailPage() {
		super(new BorderLayout());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(addAction);
		add(toolbar, BorderLayout.NORTH);
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The selected row is used directly as a model index, which holds while the table
				// has no sorter.
				int row = table.getSelectedRow();
				if (e.getClickCount() == 2 && row >= 0) {
					// Reloads once display returns, so the table reflects what the dialog saved.
					new AddTransportActivityDialog(model.list.get(row)).display();
					select(artist);
				}
			}
		});
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return "Transport";
	}

	public void select(final Artist object) {
		artist = object;
		// Adding needs both a selected artist and an open project.
		addAction.setEnabled(object != null && ProjectSelectionManager.getInstance().isProjectOpen());
		// Cleared at once so the previous artist's rows are not shown while the new load runs.
		model.set(new ArrayList<TransportActivity>());
		if (object != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
			// The order id is read on the calling thread, before the worker starts.
			final long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
			new Thread(new Runnable() {
				public void run() {
					try {
						final List<TransportActivity> list = DataObject.load(TransportActivity.class,
								"select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport' order by tid_fra", ordreID, object.getId());
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Reference check: results for an artist that is no longer
								// selected are dropped. Two loads for the same object may both
								// apply, the later-finishing one last.
								if (object == artist) {
									model.set(list);
								}
							}
						});
					} catch (DatabaseException e) {
						// Called on the worker thread; the table stays empty after a failed load.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	/**
	 * This page edits nothing itself, so validation always passes, it is never changed, and the
	 * remaining interface methods do nothing.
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

	public void change(Change change) {
	}

	private class Model extends AbstractTableModel {
		private List<TransportActivity> list = new ArrayList<TransportActivity>();
		/**
		 * DateFormat is not thread-safe; it is used only from getValueAt on the event thread.
		 */
		private DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		private void set(List<TransportActivity> list) {
			// Takes the given list as is, without copying, so callers must not change it
			// afterwards.
			this.list = list;
			fireTableDataChanged();
		}

		public int getRowCount() {
			return list.size();
		}

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Tidspunkt";
				case 1:
					return "Navn";
				case 2:
					return "Fra";
				case 3:
					return "Til";
				default:
					return "Psg";
			}
		}

		public Object getValueAt(int row, int column) {
			TransportActivity activity = list.get(row);
			switch (column) {
				case 0:
					// Activities without a start time show an empty cell.
					return activity.getTidFra() != null ? format.format(activity.getTidFra()) : "";
				case 1:
					return activity.getNavn();
				case 2:
					return activity.getFromLocation();
				case 3:
					return activity.getToLocation();
				default:
					return activity.getPassengers();
			}
		}
	}

	/**
	 * A new transport for the artist with all its members as passengers.
	 */
	private class AddAction extends GenericAction {
		private AddAction() {
			super("Transport", "Nytt transportoppdrag", ImageLoader.loadImageIcon("icons", "lorry.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			if (artist == null) {
				return;
			}
			try {
				// This query runs on the event thread, unlike the load in select.
				List<Person> members = new ArrayList<Person>(DataObject.load(Person.class,
						"select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId()));
				// The member count goes with the list; for example, 4 linked persons give 4.
				new AddTransportActivityDialog(artist, members, members.size()).display();
				select(artist);
			} catch (DatabaseException ex) {
				GuiUtil.showError(ex);
			}
		}
	}
}
