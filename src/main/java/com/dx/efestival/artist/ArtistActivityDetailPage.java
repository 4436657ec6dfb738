/*
 * Shows one artist's activities in the open project as a table, with the people booked on the
 * selected activity in a second table beside it. select loads the activity rows on a background
 * thread, and choosing a row reloads the person table through valueChanged. Both table models
 * register with the database watcher and apply its add, remove and change callbacks on the Swing
 * event thread. The toolbar, delete proxies and drag-and-drop work against whichever rows are
 * selected in the two tables. They write straight to the database from worker threads, then
 * refresh the models.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The page registers itself as the selection listener of the activity table so it can keep the
 * person table and the transport action in step with the selected activity.
 */
public class ArtistActivityDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener {
	private ActivityModel activityModel = new ActivityModel();
	private PersonModel personModel = new PersonModel();
	private DXTable activityTable = new DXTable(activityModel);
	private DXTable personTable = new DXTable(personModel);
	private EfestivalWindow window;
	private Artist artist;
	/**
	 * Kept as a field because select and valueChanged toggle it; it stays disabled until an
	 * activity row is selected.
	 */
	private AddTransportAction addTransportAction;

	public ArtistActivityDetailPage() {
		super(new BorderLayout());
		
		// Activities go in the left pane and the people on the selected activity in the right
		// pane.
		JPanel pnlMain = new JPanel(new SplitLayout(false, 250, true));
		add(pnlMain, BorderLayout.CENTER);
		pnlMain.add(new StripedScrollPane(activityTable), "LEFT");
		pnlMain.add(new StripedScrollPane(personTable), "RIGHT");
		
		DXToolbar toobar = new DXToolbar();
		toobar.add(new AddActivityAction());
		addTransportAction = new AddTransportAction();
		toobar.add(addTransportAction);
		add(toobar, BorderLayout.NORTH);

		activityTable.configureColumn(0, "Dato", 60);
		activityTable.configureColumn(1, "KL", 40);
		activityTable.configureColumn(2, "Hvor", 200);
		activityTable.configureColumn(3, "Aktivitet", 190);
		activityTable.configureColumn(4, "Arrangement", 190);
		activityTable.configureColumn(5, "Honorar", 70);
		
		activityTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// honorar er kolonne 5, og skal høyrestilles
				setHorizontalAlignment(column == 5 ? RIGHT : LEFT);
				
				return this;
			}
		});
		activityTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A left double-click on a selected row opens the activity dialog for that row;
				// the dialog is built and shown on a new thread so database work inside it does
				// not block the event thread.
				if(e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
					int row = activityTable.getSelectedRow();
					if(row >= 0) {
						final Activity activity = activityModel.get(row);
						new Thread(new Runnable() {
							public void run() {
								try {
									new ArtistAddActivityDialog(activity).display();
								} catch(DatabaseException ex) {
									GuiUtil.showError(ex);
								}
							}
						}).start();
					}
				}
			}
		});
		personTable.configureColumn(0, "Fornavn", 120);
		personTable.configureColumn(1, "Etternavn", 120);
		
		activityTable.getSelectionModel().addListSelectionListener(this);
		
		// Only the activity table accepts drops, so people are attached by dropping them onto an
		// activity row.
		activityTable.setTransferHandler(new DXTransferHandler(new DragNDrop()));
		
		Proxies.applyCapabilities(personTable, new RemovePerson());
		Proxies.applyCapabilities(activityTable, new DeleteActivity());
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Aktiviteter";
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * Clears the person table and disables transport first, because no activity row is selected
	 * right after the activity model reloads.
	 */
	public void select(Artist object) {
		artist = object;
		personModel.select(null);
		activityModel.select(object);
		addTransportAction.setEnabled(false);
	}

	public void saveValues() throws DatabaseException {
	}

	/**
	 * Formats the current activity row count in parentheses, for example "(3)" when three
	 * activities are loaded.
	 */
	public String getAdditionalInformation() {
		return String.format("" + '(' + "%d" + ')', activityModel.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}
	
	/**
	 * Requires setEfestivalWindow to have been called first; the model callbacks use it to refresh
	 * the title after the row count changes.
	 */
	private void updateWindow() {
		window.updateTitle(this);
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

	/**
	 * Selecting null releases the model from the database watcher and empties it.
	 */
	public void cleanup() {
		activityModel.select(null);
	}

	public void changed(Artist object) {
	}
	
	private class ActivityModel extends DXAbstractTableModel<ShowActivity> implements DataObjectContainer {
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		/**
		 * Generation counter that marks which select call is current. Each select bumps it, and
		 * loads started by an earlier call compare their captured value and drop their result.
		 */
		private volatile int generation;
		/**
		 * Serialises background loads, so two loads never query at once and a stale one can still
		 * be skipped after waiting.
		 */
		private final Object loadLock = new Object();
		
		public void select(Artist artist) {
			// Example: select(A) captures 1, then a quick select(B) captures 2. If A's thread has
			// not yet queried, it sees 1 != 2 and returns; if it had already loaded, it releases
			// the model and discards the rows.
			final int current = ++generation;
			// Releases the model from the watcher before clearing, so callbacks tied to the
			// previous artist do not add rows to the new list.
			DatabaseWatcher.getInstance().release(this);
			clear();
			
			// With no artist or no open project the table stays empty and no thread is started.
			if(artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
				final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();

				new Thread(new Runnable() {
					public void run() {
						synchronized(loadLock) {
						try {
							if(current != generation) {
								return;
							}
							final List<ShowActivity> activities = DataObject.load(ShowActivity.class, ActivityModel.this, 
									"select aktivitet.*, ixshow.tittel from aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id where aktivitet.ordre_id = ? and artist_id = ? and type = 'vanlig' order by tid_fra", ordre.getOrdreID(), artist.getId());
							// A newer select happened during the query, so the watcher
							// registration made with this model as container is released and the
							// rows are thrown away.
							if(current != generation) {
								DatabaseWatcher.getInstance().release(ActivityModel.this);
								return;
							}
							
							if(activities.size() > 0) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Checked again on the event thread, since another select
										// may have run between the query and this task.
										if(current == generation) {
											addAll(activities);
											updateWindow();
										}
									}
								});
							}
						} catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
						}
					}
				}).start();
			}
		}
		
		public int getColumnCount() {
			return 6;
		}
		
		/**
		 * Column 5 also serves as the fallback for any other index, so an out-of-range column
		 * shows the price rather than failing.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			ShowActivity activity = data.get(rowIndex);
			switch(columnIndex) {
				case 0: return dateFormat.format(activity.getActivityStart());
				case 1: return timeFormat.format(activity.getActivityStart());
				case 2: return activity.getLokasjon();
				case 3: return activity.getNavn();
				case 4: return activity.getShow();
				case 5: default: return activity.getPrice();
			}
		}

		/**
		 * Every change to data happens on the event thread, so watcher callbacks from other
		 * threads cannot race with the table reading the rows.
		 */
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						ShowActivity activity = (ShowActivity)objects.get(i);
						remove(activity);
						updateWindow();
					}
				}
			});
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						ShowActivity activity = (ShowActivity)objects.get(i);
						// Skips activities already shown, so a callback for a row the initial load
						// already added does not duplicate it.
						if(!data.contains(activity)) {
							add(activity);
							updateWindow();
						}
					}
				}
			});
		}

		/**
		 * Finds the existing row by equals, copies the new values into it and redraws only that
		 * row; activities not in the table are ignored.
		 */
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						Activity activity = (Activity)objects.get(i);
						int index = data.indexOf(activity);
						if(index >= 0) {
							data.get(index).update(activity);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}
	}
	
	private class PersonModel extends DXAbstractTableModel<Person> implements DataObjectContainer {
		/**
		 * The activity whose people are shown; reload compares against it so a late refresh for
		 * another activity is ignored.
		 */
		private Activity activity;
		
		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Person person = data.get(rowIndex);
			return columnIndex == 0 ? person.getFirstName() : person.getLastName(); 
		}
		
		/**
		 * Unlike the activity model, this runs the query on the calling thread, which is the event
		 * thread when called from valueChanged; only adding the rows is deferred with invokeLater.
		 */
		public void select(Activity selectedActivity) {
			activity = selectedActivity;
			DatabaseWatcher.getInstance().release(this);
			clear();
			
			if(selectedActivity != null) {
				try {
					final List<Person> persons = DataObject.load(Person.class, this, "select person.* from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id", selectedActivity.getId());
					
					if(persons.size() > 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(persons);
							}
						});
					}
				} catch(DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}

		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						Person person = (Person)objects.get(i);
						remove(person);
					}
				}
			});
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						Person person = (Person)objects.get(i);
						if(!data.contains(person)) {
							add(person);
						}
					}
				}
			});
		}

		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i = 0; i < objects.size(); i++) {
						Person person = (Person)objects.get(i);
						int index = data.indexOf(person);
						if(index >= 0) {
							data.get(index).update(person);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}

		/**
		 * Reloads only when the given activity is still the one shown, so a drop on a row that is
		 * no longer selected does not replace the person list.
		 */
		public void reload(Activity activity) {
			if(activity.equals(this.activity)) {
				select(activity);
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Waits for the final event of a selection change so the person query runs once rather
		// than for every intermediate event.
		if(!e.getValueIsAdjusting()) {
			if(activityTable.getSelectedRow() >= 0) {
				personModel.select(activityModel.get(activityTable.getSelectedRow()));
			} else {
				personModel.select(null);
			}
			addTransportAction.setEnabled(activityTable.getSelectedRow() >= 0);
		}
	}
	
	private class AddActivityAction extends GenericAction {
		private AddActivityAction() {
			super("Aktivitet", "Legg til ny aktivitet", ImageLoader.loadImageIcon("icons", "16x16/1/41.png"));
		}

		public void actionPerformed(ActionEvent e) {
			// Captures the artist when the action fires, so a later select on the page does not
			// change which artist the dialog is built for.
			final Artist artist = ArtistActivityDetailPage.this.artist;
			new RunnableDialog(GuiUtil.getMainFrame(), "Finner medlemmer", "Finner medlemmer", new RunnableTask() {
				public void run() {
					try {
						List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
						new ArtistAddActivityDialog(artist, members).display();
					} catch(DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}
	
	private class AddTransportAction extends GenericAction {
		private AddTransportAction() {
			super("Transport", "Legg til ny transport", ImageLoader.loadImageIcon("icons", "lorry.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// The action is only enabled while a row is selected, which keeps this index valid.
			final Activity activity = activityModel.get(activityTable.getSelectedRow());
			if(activity != null) {
				new RunnableDialog(GuiUtil.getMainFrame(), "Sjekker rombookinger", "Sjekker rombookinger", new RunnableTask() {
					public void run() {
						try {
							// First looks for lodging booked directly for the artist in the
							// current project.
							List<BookingPlace> places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_artist, rom where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId());
							if(places.size() == 0) {
								// Falls back to lodging booked for the artist's members in the
								// same project. For example, with no artist booking but one member
								// booked at a place, that place is found here.
								places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_person, rom, artist_person where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_person.rombooking_id = rombooking.id and rombooking_person.person_id = artist_person.person_id and artist_person.artist_id = ? and artist_person.prosjekt_id = rombooking.ordre_id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId());
							}
							
							// Only the first place found is passed on; null means neither query
							// found a booking.
							BookingPlace bookingPlace = places.size() > 0 ? places.get(0) : null;
							List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
							
							new ArtistActivityTransportDialog(artist, activity, bookingPlace, members, artist.getMembers()).display();
						} catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		}
	}
	
	private class DeleteActivity implements DeleteProxy {
		public boolean canDelete() {
			return activityTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return null;
		}

		public void delete() {
			int row = activityTable.getSelectedRow();
			if(row >= 0) {
				final Activity activity = activityModel.get(row);
				new Thread(new Runnable() {
					public void run() {
						try {
							// The person links of the activity are deleted before the activity
							// itself, so no aktivitet_person rows are left pointing at it.
							Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
							activity.delete();

							// After the delete, the watcher is asked to reload transport
							// activities.
							DatabaseWatcher.getInstance().reload(TransportActivity.class);
						} catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription() {
			int row = activityTable.getSelectedRow();
			return row >= 0 ? activityModel.get(row).getNavn() : "ingen";
		}
	}

	private class RemovePerson implements DeleteProxy {
		public boolean canDelete() {
			return personTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return "fjerne";
		}

		public void delete() {
			int personRow = personTable.getSelectedRow();
			// Both rows must be selected because the link row is keyed by the activity and the
			// person together.
			int acctivityRow = activityTable.getSelectedRow();
			if(personRow >= 0 && acctivityRow >= 0) {
				final Person person = personModel.get(personRow);
				final Activity activity = activityModel.get(acctivityRow);
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where aktivitet_id = ? and person_id = ?",
									activity.getId(), person.getId());
							// The person leaves the table only after the delete has succeeded, and
							// on the event thread like every other model change.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									personModel.remove(person);
								}
							});
						} catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription() {
			int row = personTable.getSelectedRow();
			return row >= 0 ? personModel.get(row).getName() : "ingen";
		}
	}
	
	private class DragNDrop extends AbstractDragAndDrop {
		private DragNDrop() {
			// The null flavour means nothing is offered for dragging out of the table; only person
			// and booking data are accepted as drops.
			super((DataFlavor)null, new DataFlavor[] {EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.BOOKING_DATA_FLAVOR });
		}

		public boolean supportsDrop(DataFlavor flavor) {
			return flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR) || flavor.equals(EfestivalDataFlavors.BOOKING_DATA_FLAVOR);
		}

		public boolean drop(Point location, DataFlavor flavor, final Object object) {
			// The target is the row under the drop point, not the selected row; a drop below the
			// last row gives a negative index and does nothing.
			int row = GuiUtil.getRowForY(activityTable, location.y);
			
			if(row >= 0) {
				final Activity activity = activityModel.get(row);
				
				new Thread(new Runnable() {
					public void run() {
						// A single person is linked with function id 0 and the activity's own
						// start and end times.
						if(object instanceof Person) {
							Person person = (Person)object;
						
							try {
								Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", 
										activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd());
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										personModel.reload(activity);
									}
								});
							} catch(DatabaseException e) {
								GuiUtil.showError(e);
							}
						} else if(object instanceof ArtistMemberDetailPage.ArtistDND) {
							ArtistMemberDetailPage.ArtistDND artistDND = (ArtistMemberDetailPage.ArtistDND)object;
							List<Person> persons = artistDND.getPersons();
							
							try {
								for(int i = 0; i < persons.size(); i++) {
									Person person = persons.get(i);
									Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", 
											activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd());
								}
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										personModel.reload(activity);
									}
								});
							} catch(DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}
				}).start();
			}
			
			// Returns false at once; the inserts run on the worker thread, and any other dropped
			// object type is ignored there.
			return false;
		}

		public Object drag(JComponent c, DataFlavor flavor) {
			return null;
		}
		
	}
}
