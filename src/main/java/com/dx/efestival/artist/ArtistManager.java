/*
 * Shows artists in a searchable, sortable table, with detail pages, toolbar reports and actions to
 * create artists and members, attach them to or detach them from the open project, and link
 * dropped persons to an artist. The table's selection listener records lastIndex for
 * rollbackSelection, relays each settled selection event to the registered listeners and refreshes
 * which actions are enabled. Database work runs inside RunnableDialog tasks and is followed by a
 * DatabaseWatcher reload. Model and table changes are queued to the Swing event thread with
 * invokeLater. The security, project and fast-search filters are all attached to the table and are
 * checked again on each updateFiltering call.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.ArtistBookingDetailPage;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXEventTextField;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.FilteredCheckboxCombo;
import com.dx.gui.PdfViewer;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.Schedule;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own main component and insert proxy, so the window calls back into this class for
 * the table, selection, filters, actions and inserts.
 */
public class ArtistManager extends EfestivalWindow implements
		EfestivalMainComponent, InsertProxy {
	private final ArtistFeeSummaryReport artistFeeSummaryReport;
	private final RemoveArtistFromProjectAction removeArtistFromProjectAction;
	private ArtistModel		 model = new ArtistModel();
	private SearchAndSortTable table = new SearchAndSortTable(model);
	private ArtistDetailPage artistDetailPage;
	/**
	 * True only while rollbackSelection changes the selection, so the selection listener skips
	 * listener relay and action updates during that time.
	 */
	private boolean			 isRollingBack = false;
	private int				 lastIndex = -1;
	/**
	 * Listeners that receive settled selection events from this table, in the order they were
	 * added, except events caused by rollbackSelection.
	 */
	private ArrayList<ListSelectionListener>	listeners = new ArrayList<ListSelectionListener>();
	private JPopupMenu							popupMenu = new JPopupMenu();
	/**
	 * Returned by getFilters; the constructor adds only the project checkbox combo here, while the
	 * security and fast-search filters go straight onto the table.
	 */
	private ArrayList<TableSearchFilter>		filters = new ArrayList<TableSearchFilter>();
	private ArrayList<Action>					actions = new ArrayList<Action>();
	private OpenArtistplanAction				openArtistPlanAction;
	private AddArtistToProjectAction			addArtistToProjectAction;
	/**
	 * The two project filters read each other's selected flag, so their combined result depends on
	 * both checkboxes.
	 */
	private ProjectFilter			projectFilter = new ProjectFilter();
	private NotProjectFilter		notProjectFilter = new NotProjectFilter();
	
	/**
	 * Each text change triggers a new filtering pass, so FastSearchFilter re-reads the field on
	 * every keystroke.
	 */
	private DXEventTextField		txtSearch = new DXEventTextField(20) {
		
		@Override
		public void handleUpdate() {
			table.updateFiltering();
		}
		
	};
	private final ArtistFeeReport artistFeeReport;
	
	public ArtistManager() {
		super("Artistmanager");
		
		// Headers and widths are set by column index, 0 through 10.
		table.configureColumn(0, "Navn", 200);
		table.configureColumn(1, "Status", 80);
		table.configureColumn(2, "Management", 100);
		table.configureColumn(3, "Byrå", 100);
		table.configureColumn(4, "Adresse 1", 140);
		table.configureColumn(5, "Adresse 2", 140);
		table.configureColumn(6, "Postnr", 60);
		table.configureColumn(7, "Poststed", 100);
		table.configureColumn(8, "Epost", 150);
		table.configureColumn(9, "Nasjonalitet", 50);
		table.configureColumn(10, "Mat", 200);
		
		// These three actions are also kept in fields, because updateActions switches their
		// enabled state when the selection changes.
		openArtistPlanAction = new OpenArtistplanAction();
		actions.add(openArtistPlanAction);
		actions.add(new FixCategoryAction());
		addArtistToProjectAction = new AddArtistToProjectAction();
		actions.add(addArtistToProjectAction);
		removeArtistFromProjectAction = new RemoveArtistFromProjectAction();
		actions.add(removeArtistFromProjectAction);
		
		artistDetailPage = new ArtistDetailPage();
		addDetailPage(Artist.class, artistDetailPage);
		addDetailPage(Artist.class, new AttachmentDetailPage());
		addDetailPage (Artist.class, new ManagementDetailPage());
		addDetailPage(Artist.class, new AgencyDetailPage());
		ArtistMemberDetailPage artistMemberDetailPage = new ArtistMemberDetailPage();
		addDetailPage(Artist.class, artistMemberDetailPage);
		TravelRouteDetailPane travelRouteDetailPane = new TravelRouteDetailPane();
		addDetailPage(Artist.class, travelRouteDetailPane);
		// Hands the member page the same travel route pane that was registered just above, so both
		// pages share one instance.
		artistMemberDetailPage.setTravelRouteDetailPane(travelRouteDetailPane);
		addDetailPage(Artist.class, new ArtistBookingDetailPage());
		addDetailPage(Artist.class, new ArtistActivityDetailPage());
		addDetailPage(Artist.class, new ArtistTransportDetailPage());
		addDetailPage(Artist.class, new ArtistFoodDetailPage());
		addDetailPage(Artist.class, new ArtistHistoryDetailPage());
		
		FilteredCheckboxCombo projectSearchCombo = new FilteredCheckboxCombo("Prosjekt");
		projectSearchCombo.add(projectFilter);
		projectSearchCombo.add(notProjectFilter);
		filters.add(projectSearchCombo);

		// The model is loaded before setMainComponent, so the table has rows when the window first
		// asks for its component.
		model.load();
		
		setMainComponent (this);
		
		popupMenu.add(new BandAction());
		popupMenu.add(new MemberAction());
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// Records the index of the event that is not the selected row, even while rolling
					// back, so rollbackSelection returns to the row selected before the change. It
					// starts at -1 before any event.
					lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
					if (!isRollingBack) {
						for (int i = 0; i < listeners.size(); i++) {
							ListSelectionListener l = listeners.get(i);
							l.valueChanged(e);
						}
						updateActions();
					}
				}
			}
		});
		
		// The security filter, the project combo and, at the end of the constructor, the
		// fast-search filter are all attached to the same table.
		table.addFilter(new SecurityFilter());
		table.addFilter(projectSearchCombo);
		
		artistFeeReport = new ArtistFeeReport(table, model);
		artistFeeSummaryReport = new ArtistFeeSummaryReport();
		
		toolbar.add(artistFeeReport);
		toolbar.add(artistFeeSummaryReport);
		
		// The fee report listens to the selection model directly rather than through the listeners
		// list, so it also gets the events that rollbackSelection causes.
		table.getSelectionModel().addListSelectionListener(artistFeeReport);
		
		table.setDragEnabled (true);
		table.setDropTarget(new DXDropTarget(table));
		// Drags and drops are both handled here; a drop casts the dropped object to Person and
		// links it to the artist under the cursor.
		table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(
				new DataFlavor[] { EfestivalDataFlavors.ARTIST_DATA_FLAVOR, Schedule.CALENDAR_FLAVOUR },
				EfestivalDataFlavors.PERSON_DATA_FLAVOR) {
			@Override
			public boolean drop(Point location, final DataFlavor flavor,
					final Object object) {
				// The y position gives a view row, and getOrigRow turns it into a model row,
				// because sorting and filtering change the order of view rows.
				int row = GuiUtil.getRowForY(table, location.y);
				row = table.getOrigRow(row);
				final Artist artist = model.get(row);
				
				// When no artist is found for that row, the drop is refused and nothing is
				// written.
				if (artist == null) {
					return false;
				}
				
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til", new RunnableTask() {
					
					@Override
					public void run() {
						try {
							Person person = (Person) object;
							// Looks up the partner's default accreditation group. The first match
							// becomes the person's category. If there is none, the person keeps
							// its category and is still linked to the artist.
							List<AcreditationGroup> list = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where standard_kategori = 1 and partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
							if (list.size() > 0) {
								person.setCategoryID(list.get(0).getId());
								person.save();
							}
							Database.execute("insert into artist_person (artist_id, person_id) values (?,?)",
									artist.getId(),
									person.getId());
							// Reloads ArtistMember so that views of members pick up the new
							// artist_person link.
							DatabaseWatcher.getInstance().reload(ArtistMember.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
				
				// Returns true once the task has been handed to the dialog. Database errors reach
				// the user through showError, not through this return value.
				return true;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public Object drag(JComponent c, DataFlavor flavor) {
				// One selected row is dragged as a single Artist and several rows as a list of
				// Artists in view order; no selection, or another component, gives null.
				if (c == table) {
					if (table.getSelectedRowCount() == 1) {
						return model.get(table.getOrigSelectedRow());
					} else if (table.getSelectedRowCount() > 1) {
						ArrayList<Artist> list = new ArrayList<Artist>();
						int[] rows = table.getSelectedRows();
						for (int i = 0; i < rows.length; i++) {
							int row = rows[i];
							list.add(model.get(table.getOrigRow(row)));
						}
						
						return list;
					}
				}
				
				return null;
			}
		}));
		
		
		Proxies.applyCapabilities(table, new DeleteProxy() {
			
			@Override
			public boolean canDelete () {
				// Deletion is offered whenever any row is selected.
				return table.getSelectedRow() >= 0;
			}
			
			@Override
			public String getDeleteActionName () {
				return null;
			}
			
			@Override
			public void delete() {
				// The artist is read from the selection before the task starts, so the delete
				// still targets that artist if the selection changes while the dialog runs.
				final Artist artist = model.get(table.getOrigSelectedRow());
				new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", "Sletter", new RunnableTask() {
					
					@Override
					public void run () {
						try {
							artist.delete();
							DatabaseWatcher.getInstance().reload(Artist.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					};
				}, true);
			}

			@Override
			public String getDeleteDescription() {
				// Describes the pending delete by the selected artist's name.
				Artist artist = model.get(table.getOrigSelectedRow());
				return artist.getName();
			}
		});
		
		table.addFilter(new FastSearchFilter());
		toolbar.add(txtSearch);
	}
	
	/**
	 * All three actions need a selected row and an open project. This runs only from the table's
	 * selection listener, so opening or closing a project changes nothing here until the selection
	 * changes.
	 */
	private void updateActions () {
		openArtistPlanAction.updateEnabled();
		addArtistToProjectAction.setEnabled(table.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
		removeArtistFromProjectAction.setEnabled(table.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
	}

	public Component getWestComponent() {
		return null;
	}

	public void addSelectionListener(ListSelectionListener listener) {
		listeners.add(listener);
	}
	
	public void removeSelectionListener(ListSelectionListener listener) {
		listeners.remove(listener);
	}
	
	public Component getComponent() {
		// Each call wraps the same table in a new scroll pane.
		return new StripedScrollPane (table);
	}

	public DataObject getSelectedObject() {
		return model.get(table.getOrigSelectedRow());
	}

	/**
	 * Restores the row that was selected before the last settled change, without telling the
	 * listeners or updating the actions.
	 */
	public void rollbackSelection() {
		isRollingBack = true;
		// Example: row 3 selected, then row 7 clicked; the event spans 3 to 7, the selected row 7
		// differs from first index 3, so lastIndex is 3 and the rollback reselects row 3.
		table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	public boolean hasMultipleSelection() {
		return table.getSelectedRowCount() > 1;
	}

	/**
	 * Reloads artists on the calling thread, then applies the saved object to its model row on the
	 * event thread. The model update still runs if the reload fails and shows an error. The object
	 * must be an Artist, or the cast fails.
	 */
	public void saved(final DataObject object) {
		try {
			DatabaseWatcher.getInstance().reload(Artist.class);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				model.update((Artist)object);
			}
		});
		
	}

	public int getPrefferedHeight() {
		return 400;
	}

	public List<TableSearchFilter> getFilters() {
		return filters;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void focusMain() {
		table.requestFocusInWindow();
	}

	public void cleanupMain() {
		model.cleanup();
		artistFeeReport.cleanup();
		artistFeeSummaryReport.cleanup();
	}
	
	/**
	 * Popup entry shown by doInsert when a row is selected; it creates a new artist like an insert
	 * with nothing selected.
	 */
	private class BandAction extends GenericAction {
		private BandAction() {
			super ("Ny artist", "Ny artist");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			addArtist();
		}
		
	}
	
	private class MemberAction extends GenericAction {
		private MemberAction() {
			super ("Nytt medlem", "Nytt medlem");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Creates a member row for the selected artist and gives it the partner's default
			// accreditation group, if one exists. It then reloads both member and artist-person
			// data.
			new RunnableDialog(GuiUtil.getMainFrame(), "Nytt medlem", "Legger til nytt medlem", new RunnableTask() {
				
				@Override
				public void run() {
					// The selected row is read when the task runs, not when the menu item was
					// chosen.
					Artist artist = model.get(table.getOrigSelectedRow());
					try {
						ArtistMember member = new ArtistMember (artist.getId());
						member.create();
						List<AcreditationGroup> categories = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = 1", Connection.getInstance().getPartner().getPartnerID());
						if (categories.size() > 0) {
							member.setCategoryID(categories.get(0).getId());
							member.save();
						}
						DatabaseWatcher.getInstance().reload(ArtistMember.class);
						DatabaseWatcher.getInstance().reload(ArtistPerson.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
		
	}

	public String getSaveDescription() {
		return artistDetailPage.getSaveDescription();
	}
	
	private class OpenArtistplanAction extends GenericAction {
		private OpenArtistplanAction() {
			super ("Artistplan", "Vis artistplan", ImageLoader.loadImageIcon("icons", "calendar_view_day.png"));
			// Stays disabled until updateEnabled sees a selected row and an open project.
			setEnabled(false);
		}
		public void updateEnabled() {
			setEnabled (ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			final Artist artist = model.get(table.getOrigSelectedRow());
			// The viewer frame is displayed first, and the report load is queued after the current
			// event.
			final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
			DXInternalFrame dif = new DXInternalFrame("Artistplan",viewer);
			dif.display(800, 600, true);
			
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// The report address combines the host, the partner id, the artist id and the
					// open project's order id, so a project must still be open when this runs.
					viewer.load("Artistplan", String.format("%s/reports/efestival/artistplan.xml?p_id=%d&artist_id=%d&ordre_id=%d", IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(), artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
				}
			});
		}
	}
	
	/**
	 * Sets every person linked to any of the partner's artists to the partner's default
	 * accreditation group. When no default group exists, nothing is changed but persons are still
	 * reloaded.
	 */
	private class FixCategoryAction extends GenericAction {
		private FixCategoryAction() {
			super ("Fix kategori", "Sett kategori på medlemmer til standard kategori for artist", ImageLoader.loadImageIcon("icons", "wrench.png"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Fixer kategori", "Fixer kategori", new RunnableTask() {
				
				@Override
				public void run() {
					try {
						List<AcreditationGroup> list = DataObject.load(AcreditationGroup.class, "select * from akkrediterings_gruppe where standard_kategori = 1 and partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
						if (list.size() > 0) {
							long categoryID = list.get(0).getId();
							List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person, artist where artist.partner_id = ? and artist.id = artist_person.artist_id and artist_person.person_id = person.id", Connection.getInstance().getPartner().getPartnerID());
							for (int i = 0; i < members.size(); i++) {
								Person person = members.get(i);
								// The dialog message names each person as it is saved, giving
								// progress over a long member list.
								setMessage(String.format("Fixer kategori for %s", person.getName()));
								person.setCategoryID(categoryID);
								person.save();
							}
						}
						setMessage("Oppfrisker");
						DatabaseWatcher.getInstance().reload(Person.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
		
	}
	
	@Override
	public boolean canInsert() {
		// Inserting is allowed only when the access token is authorized for the value 32.
		return Connection.getInstance().getAccessToken().isAuthorized(32l);
	}
	
	@Override
	public void doInsert(ActionEvent e) {
		// With no selection an artist is added directly. Otherwise a popup offers a new artist or
		// a new member of the selected artist.
		if (table.getSelectedRow() < 0) {
			addArtist();
		} else if (e.getSource() instanceof JButton) {
			// Show the popup right below the toolbar button
			JButton src = (JButton) e.getSource();
			// For a toolbar button, the popup is placed just under the button, in main-frame
			// coordinates.
			Point location = GuiUtil.getLocationInWindow(src);
			int height = src.getBounds().height;
			popupMenu.show(GuiUtil.getMainFrame(), location.x, location.y + height);
		} else {
			int selectedRow = table.getSelectedRow();
			int rowHeight = table.getRowHeight();
			// Otherwise the popup opens at the bottom edge of the selected row. Example: row 4
			// with 20-pixel rows gives y = 100.
			int y = (selectedRow + 1) * rowHeight;
			popupMenu.show(table, 0, y);
		}
	}
	
	/**
	 * Creates the artist in the database inside the task, then on the event thread inserts it at
	 * model position 0, scrolls to the top and selects row 0.
	 */
	private void addArtist() {
		new RunnableDialog(GuiUtil.getMainFrame(), "Ny artist", "Legger til ny artist", new RunnableTask() {
			
			@Override
			public void run() {
				try {
					final Artist artist = new Artist();
					artist.create();
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							// When row 0 is already selected, clearing first makes the later
							// selection of row 0 a real change, so the selection listener fires
							// and relays it.
							if (table.getSelectedRow() == 0) {
								table.getSelectionModel().clearSelection();
							}
							model.insert(0, artist);
							GuiUtil.scrollVerticallyTo(table, 0);
							ListSelectionModel selectionModel = table.getSelectionModel();
							selectionModel.setSelectionInterval(0, 0);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}
	
	private class AddArtistToProjectAction extends GenericAction {
		private AddArtistToProjectAction () {
			super ("Legg til i prosjekt", "Legg artist (og medlemmer) i prosjekt", ImageLoader.loadImageIcon("icons", "layout_add.png"));
			setEnabled(false);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The artist is taken from the selection before the modal status dialog opens, so
			// later selection changes do not affect which artist is added.
			final Artist artist = model.get(table.getOrigSelectedRow());
			JRadioButton rdProspective = new JRadioButton ("Prospektiv");
			JRadioButton rdBooked = new JRadioButton ("Booket");
			JRadioButton rdPublished = new JRadioButton ("Publisert");
			
			GuiUtil.groupButtons(rdBooked, rdProspective, rdPublished);
			rdProspective.setSelected(true);
			// The dialog blocks until closed; cancelling or closing it adds nothing, otherwise the
			// selected radio button decides the status, with prospective as the default.
			if (new SimpleInputDialog(GuiUtil.getMainFrame(), new JRadioButton [] { rdProspective, rdBooked, rdPublished }, "Velg status", "Velg status for artist i prosjekt", "OK", "Avbryt", true).getValue() == null) {
				return;
			}
			final Artist.Status status;
			
			if (rdBooked.isSelected()) {
				status = Artist.Status.booked;
			} else if (rdPublished.isSelected()) {
				status = Artist.Status.published;
			} else {
				status = Artist.Status.prospective;
			}
			
			
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til i prosjekt", "Legger til i prosjekt", new RunnableTask() {
				
				@Override
				public void run() {
					try {
						// The artist-project link is inserted only if none exists. An artist
						// already in the project keeps its earlier status, whatever was chosen
						// here.
						if (Database.count("select count(*) from artist_prosjekt where artist_id = ? and prosjekt_id = ?", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) == 0) {
							Database.execute("insert into artist_prosjekt (artist_id, prosjekt_id, status) values (?, ?, ?)", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), status.toString());
						}
						
						// Each person linked to the artist is added to the project unless already
						// there, so repeating the action adds no duplicate links.
						List<Person> members = DataObject.load(Person.class, "select person.* from artist_person, person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
						for (int i = 0; i < members.size(); i++) {
							Person member = members.get(i);
							if (Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", member.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) == 0) {
								Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)", member.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
							}
						}
						// The artist reload runs on a separate thread, and refiltering is queued
						// to the event thread only after that reload returns.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									DatabaseWatcher.getInstance().reload(Artist.class);
									SwingUtilities.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											table.updateFiltering();
										}
									});
								} catch (DatabaseException e) {
									ExceptionHandler.handle(e);
								}
							}
						}).start();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
		
	}
	
	private class RemoveArtistFromProjectAction extends GenericAction {
		private RemoveArtistFromProjectAction () {
			super ("Fjern fra prosjekt", "Fjern artist (og medlemmer) fra prosjekt", ImageLoader.loadImageIcon("icons", "layout_delete.png"));
			setEnabled(false);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Deletes the artist's project link, then each linked person's link to the same
			// project. This reload runs inside the task itself, before the table is refiltered.
			final Artist artist = model.get(table.getOrigSelectedRow());
			new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner fra prosjekt", "Fjerner fra prosjekt", new RunnableTask() {
				
				@Override
				public void run() {
					// The project id is read once when the task starts and is used for every
					// delete in it.
					long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
					try {
						Database.execute("delete from artist_prosjekt where artist_id = ? and prosjekt_id = ?", artist.getId(), projectID);
						List<Person> members = DataObject.load(Person.class, "select person.* from artist_person, person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
						for (int i = 0; i < members.size(); i++) {
							Person person = members.get(i);
							Database.execute("delete from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), projectID);
						}
						DatabaseWatcher.getInstance().reload(Artist.class);
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								table.updateFiltering();
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
	}
	
	/**
	 * Together with NotProjectFilter, and with a project open: both checked shows every artist,
	 * only this one shows artists in the project, only the other shows artists outside it, neither
	 * shows none.
	 */
	private class ProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
		/**
		 * Starts true, matching defaultSelected.
		 */
		private boolean selected = true;
		@Override
		public String getName() {
			return "I prosjekt";
		}

		@Override
		public boolean defaultSelected() {
			return true;
		}

		@Override
		public void filter(boolean selected) {
			this.selected = selected;
			table.updateFiltering();
		}

		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// With no project open, the project checkboxes have no effect and every row passes.
			if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
				return true;
			}
			
			Artist artist = ArtistManager.this.model.get(row);
			if (!selected) {
				return notProjectFilter.selected;
			} else {
				if (notProjectFilter.selected) {
					return true;
				} else {
					return EfestivalCache.getInstance().isInProject(artist);
				}
			}
		}
	}
	
	private class NotProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
		/**
		 * Set once when the window is built: checked only if no project is open at that moment.
		 */
		private boolean selected = !ProjectSelectionManager.getInstance().isProjectOpen();
		@Override
		public String getName() {
			return "Ikke i prosjekt";
		}

		@Override
		public boolean defaultSelected() {
			return !ProjectSelectionManager.getInstance().isProjectOpen();
		}

		@Override
		public void filter(boolean selected) {
			this.selected = selected;
			table.updateFiltering();
		}

		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// Without an open project every row passes, as in ProjectFilter.
			if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
				return true;
			}
			
			Artist artist = ArtistManager.this.model.get(row);
			if (!selected) {
				return projectFilter.selected;
			} else {
				if (projectFilter.selected) {
					return true;
				} else {
					// Reached only when just the not-in-project box is checked, so only artists
					// outside the open project remain.
					return !EfestivalCache.getInstance().isInProject(artist);
				}
			}
		}
	}
	
	/**
	 * Booked and published artists are always shown. Artists with any other status appear only
	 * when the access token is authorized for the value 2.
	 */
	private class SecurityFilter implements TableSearchFilter {
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			Artist artist = ArtistManager.this.model.get(row);
			switch (artist.getStatus()) {
				case booked:
				case published:
					return true;
				default:
					return Connection.getInstance().getAccessToken().isAuthorized(2l);
			}
		}
	}
	
	/**
	 * Case-insensitive substring match on the artist name. Example: typing "Ba" keeps "The Band",
	 * because "the band" contains "ba".
	 */
	private class FastSearchFilter implements TableSearchFilter {
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// Text that is empty or only whitespace shows every row. Matching itself uses the
			// untrimmed text, so a trailing space must also appear in the name.
			if (txtSearch.getText().trim().length() == 0)
				return true;
			
			Artist artist = ArtistManager.this.model.get(row);
			String name = artist.getName();
			
			// When a search is active, artists without a name are hidden.
			if (name == null) {
				return false;
			}

			if (name.toLowerCase().contains(txtSearch.getText().toLowerCase())) {
				return true;
			}
			return false;
		}
	}
	
}
