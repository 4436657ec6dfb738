package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Travel routes of the selected artist: the artist's main route or a member's own route, with a
 * form for the selected leg.
 */
public class TravelRouteDetailPane extends JPanel implements DetailPage<Artist>, ChangeListener, ListSelectionListener, ActionListener {
	/**
	 * This label is itself an item in cmbWho, and reloadMembers compares it by reference to keep
	 * it selected.
	 */
	private static final String MAIN_ROUTE = "Hovedreiserute (artist)";

	private TravelRouteTable table = new TravelRouteTable();
	private JComboBox cmbWho = new JComboBox();
	private JTextField txtFrom = new JTextField();
	private JTextField txtTo = new JTextField();
	private DateTimeField2 dfDeparture = new DateTimeField2();
	private DateTimeField2 dfArrival = new DateTimeField2();
	private JTextField txtRouteNumber = new JTextField();
	private JTextField txtNote = new JTextField();
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private AddDetailAction addArrivalAction = new AddDetailAction(TravelRouteDetail.Type.ankomst);
	private AddDetailAction addDepartureAction = new AddDetailAction(TravelRouteDetail.Type.avgang);
	private Artist artist;
	private TravelRouteDetail current;
	/**
	 * This is set while the combo is refilled, so the action events that fire meanwhile do not
	 * each reload the route.
	 */
	private boolean updatingCombo;

	public TravelRouteDetailPane() {
		super(new BorderLayout());

		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new JLabel("Reiserute for "));
		toolbar.add(cmbWho);
		toolbar.addSeparator();
		toolbar.add(addArrivalAction);
		toolbar.add(addDepartureAction);
		add(toolbar, BorderLayout.NORTH);

		add(new StripedScrollPane(table), BorderLayout.CENTER);

		dfDeparture.setAllowNull(true);
		dfArrival.setAllowNull(true);
		JPanel form = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:150px:grow,left:8dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:150px:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow"));
		CellConstraints cc = new CellConstraints();
		form.add(new JLabel("Fra"), cc.xy(1, 1));
		form.add(txtFrom, cc.xy(3, 1));
		form.add(new JLabel("Avreise"), cc.xy(5, 1));
		form.add(dfDeparture, cc.xy(7, 1));
		form.add(new JLabel("Til"), cc.xy(1, 3));
		form.add(txtTo, cc.xy(3, 3));
		form.add(new JLabel("Ankomst"), cc.xy(5, 3));
		form.add(dfArrival, cc.xy(7, 3));
		form.add(new JLabel("Rutenummer"), cc.xy(1, 5));
		form.add(txtRouteNumber, cc.xy(3, 5));
		form.add(new JLabel("Kommentar"), cc.xy(5, 5));
		form.add(txtNote, cc.xy(7, 5));
		add(form, BorderLayout.SOUTH);

		changes.add(new TxtChange(txtFrom, this));
		changes.add(new TxtChange(txtTo, this));
		changes.add(new DateTimeFieldChange(dfDeparture, this));
		changes.add(new DateTimeFieldChange(dfArrival, this));
		changes.add(new TxtChange(txtRouteNumber, this));
		changes.add(new TxtChange(txtNote, this));

		table.getSelectionModel().addListSelectionListener(this);
		cmbWho.addActionListener(this);
		// The pane starts with an empty, disabled form.
		showDetail(null);
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return "Reiserute";
	}

	public void select(Artist object) {
		artist = object;
		showDetail(null);
		reloadMembers();
	}

	/**
	 * Refills the choice of artist and members, keeping the chosen one where possible.
	 */
	public void reloadMembers() {
		// The artist and the current choice are captured now. The members query runs on its own
		// thread, and the combo is refilled on the event thread.
		final Artist theArtist = artist;
		final Object selected = cmbWho.getSelectedItem();
		new Thread(new Runnable() {
			public void run() {
				try {
					// With no artist the member list is empty, and the combo ends up with no
					// items.
					final List<ArtistMember> members = theArtist == null ? new ArrayList<ArtistMember>()
							: DataObject.load(ArtistMember.class, "select * from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id order by fornavn, etternavn", theArtist.getId());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							updatingCombo = true;
							cmbWho.removeAllItems();
							if (theArtist != null) {
								cmbWho.addItem(MAIN_ROUTE);
								for (ArtistMember member : members) {
									cmbWho.addItem(member);
								}
								// The main-route label is matched by identity. A member stays
								// chosen only if the reloaded list holds an equal one; otherwise
								// the main route is chosen.
								if (selected != null && (selected == MAIN_ROUTE || members.contains(selected))) {
									cmbWho.setSelectedItem(selected);
								} else {
									cmbWho.setSelectedIndex(0);
								}
							}
							updatingCombo = false;
							// loadRoute is called once here, because the events fired during the
							// refill were ignored.
							loadRoute();
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	private void loadRoute() {
		Object who = cmbWho.getSelectedItem();
		// Adding a leg needs an artist, an open project and a choice in the combo.
		boolean open = artist != null && ProjectSelectionManager.getInstance().isProjectOpen();
		addArrivalAction.setEnabled(open && who != null);
		addDepartureAction.setEnabled(open && who != null);
		if (who instanceof ArtistMember) {
			table.select((ArtistMember) who);
		} else {
			table.select(artist);
		}
		showDetail(null);
	}

	public void actionPerformed(ActionEvent e) {
		if (!updatingCombo) {
			loadRoute();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			int row = table.getSelectedRow();
			// Row 0 never fills the form. Other rows fill it only when table.canDelete allows.
			showDetail(row > 0 && table.canDelete() ? table.getSelected() : null);
		}
	}

	private void showDetail(TravelRouteDetail detail) {
		current = detail;
		txtFrom.setText(detail != null ? detail.getFrom() : "");
		txtTo.setText(detail != null ? detail.getTo() : "");
		dfDeparture.setDate(detail != null ? detail.getDeparture() : null);
		dfArrival.setDate(detail != null ? detail.getArrival() : null);
		txtRouteNumber.setText(detail != null ? detail.getRouteNumber() : "");
		txtNote.setText(detail != null ? detail.getNote() : "");
		boolean enabled = detail != null;
		txtFrom.setEnabled(enabled);
		txtTo.setEnabled(enabled);
		dfDeparture.setEnabled(enabled);
		dfArrival.setEnabled(enabled);
		txtRouteNumber.setEnabled(enabled);
		txtNote.setEnabled(enabled);
		// Change tracking is cleared after the fields are filled, so showing a leg does not count
		// as an edit.
		clearChanges();
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public void saveValues() throws DatabaseException {
		// Nothing is written when no leg is shown or no field has changed.
		if (current != null && isChanged()) {
			current.setFrom(txtFrom.getText());
			current.setTo(txtTo.getText());
			current.setDeparture(dfDeparture.getDate());
			current.setArrival(dfArrival.getDate());
			current.setRouteNumber(txtRouteNumber.getText());
			current.setNote(txtNote.getText());
			current.save();
			// The table is repainted to show the same object's new values.
			table.repaint();
		}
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
		for (int i = 0; i < changes.size(); i++) {
			if (changes.get(i).isChanged()) return true;
		}
		return false;
	}

	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			changes.get(i).clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void change(Change change) {
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners receive this pane, not the field change.
			listeners.get(i).change(this);
		}
	}

	/**
	 * Adds an arrival or departure leg to the chosen route, making the route first if there is none.
	 */
	private class AddDetailAction extends GenericAction {
		private TravelRouteDetail.Type type;

		private AddDetailAction(TravelRouteDetail.Type type) {
			super(type == TravelRouteDetail.Type.ankomst ? "Ankomst" : "Avgang",
					type == TravelRouteDetail.Type.ankomst ? "Legg til ankomst" : "Legg til avgang",
					ImageLoader.loadImageIcon("icons", "add.png"));
			this.type = type;
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final Object who = cmbWho.getSelectedItem();
			final Artist theArtist = artist;
			// Nothing happens until an artist exists and something is chosen in the combo.
			if (theArtist == null || who == null) {
				return;
			}
			// The lookup and the inserts run inside the dialog task. The table is touched only
			// through invokeLater.
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til reiserute", new RunnableTask() {
				public void run() {
					try {
						// Routes are looked up per project, so an artist or member has a separate
						// route in each project.
						long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
						TravelRoute route;
						if (who instanceof ArtistMember) {
							long personID = ((ArtistMember) who).getId();
							List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_person where reiserute_person.person_id = ? and reiserute_person.reiserute_id = reiserute.id and reiserute.prosjekt_id = ?", personID, projectID);
							if (routes.size() > 0) {
								// When several routes match, the first one returned is used.
								route = routes.get(0);
							} else {
								// The route row and its link are separate statements, and the link
								// is inserted right after the route exists.
								route = DataObject.create(TravelRoute.class, projectID);
								Database.execute("insert into reiserute_person (reiserute_id, person_id) values (?, ?)", route.getId(), personID);
							}
						} else {
							List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ?", theArtist.getId(), projectID);
							if (routes.size() > 0) {
								route = routes.get(0);
							} else {
								route = DataObject.create(TravelRoute.class, projectID);
								Database.execute("insert into reiserute_artist (reiserute_id, artist_id) values (?, ?)", route.getId(), theArtist.getId());
							}
						}
						final TravelRouteDetail detail = new TravelRouteDetail();
						// A new leg starts where the last leg of the same kind ended.
						TravelRouteDetail last = table.getLast(type);
						// Falls back to the order's start when there is no earlier leg of this
						// type or that leg has no arrival time.
						Date start = last != null && last.getArrival() != null ? last.getArrival() : ProjectSelectionManager.getInstance().getOrdre().getFrom();
						detail.setDeparture(start);
						// Departure and arrival start equal, for the user to edit.
						detail.setArrival(start);
						if (last != null) {
							// The new leg starts from the place the previous leg of the same type
							// went to.
							detail.setFrom(last.getTo());
						}
						// The leg is stored before it is shown. Only the table update is posted to
						// the event thread.
						detail.create(route, type);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.add(detail);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
	}
}
