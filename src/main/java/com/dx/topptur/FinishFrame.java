package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.efestival.model.Activity;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Finish-line window: the tour is chosen with the buttons (or by scanning a finish barcode, the
 * activity id), and each scanned punch card registers its holder in on that tour (aktivitet_person).
 * Counters show how many started (used tickets), came in and are still out.
 */
public class FinishFrame extends DXInternalFrame implements WedgeScannerListener, DataObjectContainer {

	/**
	 * Not the finish count shown on screen: the "Startet" figure comes from this counter, and
	 * "Ute" is that number minus inne.
	 */
	private Show show;
	private List<Activity> activities = new ArrayList<Activity>();
	private Activity activity;
	private JPanel pnlTours = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private ButtonGroup tourGroup = new ButtonGroup();
	private JLabel lblCounters = new JLabel(" ");
	private DefaultListModel<Finish> finishes = new DefaultListModel<Finish>();
	private JList<Finish> lstFinishes = new JList<Finish>(finishes);
	private JButton btnRemove = new JButton("Fjern registrering");
	private FinishCounter ute = new FinishCounter();
	private FinishCounter inne = new FinishCounter();

	public FinishFrame() {
		super("Mål");
		show = TopTourShowManager.getInstance().getShow();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		JPanel pnlNorth = new JPanel(new BorderLayout());
		pnlNorth.add(pnlTours, BorderLayout.CENTER);
		lblCounters.setFont(lblCounters.getFont().deriveFont(Font.BOLD, 16f));
		lblCounters.setBorder(new EmptyBorder(2, 5, 5, 5));
		pnlNorth.add(lblCounters, BorderLayout.SOUTH);
		content.add(pnlNorth, BorderLayout.NORTH);
		GuiUtil.configureLargeComponent(lstFinishes);
		content.add(new JScrollPane(lstFinishes), BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnRemove);
		content.add(pnlButtons, BorderLayout.SOUTH);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remove(lstFinishes.getSelectedValue());
			}
		});

		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs off the event thread. Activities are ordered by id, and the first one
					// becomes the default tour.
					final List<Activity> list = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? order by id", show.getShowID());
					// Passing the frame registers it for counter updates, which arrive in
					// objectsChanged. frameClosing releases it from DatabaseWatcher.
					List<FinishCounter> counters = FinishCounter.getCounters(show, FinishFrame.this);
					// Called on the loader thread. setCounters is synchronized, and updateCounters
					// moves the label change onto the event thread.
					setCounters(counters);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setActivities(list);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Must run on the event thread. Buttons are added in list order, so a button's component index
	 * in pnlTours equals its index in activities; selectActivity relies on this. The first button
	 * is selected so scanning can begin without a click.
	 */
	private void setActivities(List<Activity> list) {
		activities = list;
		for (int i = 0; i < list.size(); i++) {
			final Activity a = list.get(i);
			JToggleButton button = new JToggleButton(a.getNavn());
			button.setFont(button.getFont().deriveFont(Font.BOLD, 16f));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					activity = a;
				}
			});
			tourGroup.add(button);
			pnlTours.add(button);
			if (i == 0) {
				button.setSelected(true);
				activity = a;
			}
		}
		pnlTours.revalidate();
	}

	/**
	 * Finds the button by the activity's list position, which assumes pnlTours holds only these
	 * buttons, in the same order.
	 */
	private void selectActivity(Activity a) {
		activity = a;
		((JToggleButton) pnlTours.getComponent(activities.indexOf(a))).setSelected(true);
	}

	/**
	 * Synchronized with the increment and decrement in register and remove, so a counter replaced
	 * here never interleaves with a local change. Types other than UTE and INNE are ignored.
	 */
	private synchronized void setCounters(List<FinishCounter> counters) {
		for (int i = 0; i < counters.size(); i++) {
			FinishCounter counter = counters.get(i);
			if (counter.getType() == FinishCounter.UTE)
				ute = counter;
			else if (counter.getType() == FinishCounter.INNE)
				inne = counter;
		}
		updateCounters();
	}

	private void updateCounters() {
		final String text = String.format("Startet: %d   I mål: %d   Ute: %d", ute.getAntall(), inne.getAntall(), ute.getAntall() - inne.getAntall());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblCounters.setText(text);
			}
		});
	}

	@Override
	public void display(int width, int height, boolean fitToDesktop) {
		// Only one window may own the scanner, as in the start window.
		if (ScannerProxy.getInstance().addListener(this)) {
			// If display fails, the frame is disposed and the error is shown.
			try {
				super.display(width, height, fitToDesktop);
			} catch (Exception e) {
				dispose();
				GuiUtil.showError(e);
			}
		}
		else
			GuiUtil.showError("Bare et scanner-vindu kan være åpent", "Annet scanner-vindu åpent");
	}

	@Override
	public void frameClosing() {
		// Releases the scanner and the watcher registration so other windows can take them.
		ScannerProxy.getInstance().removeListener();
		DatabaseWatcher.getInstance().release(this);
	}

	/**
	 * A finish barcode (an activity id of the show) selects the tour; any other barcode is a punch
	 * card: ticket_id, or ixshow_tickets.id followed by a check digit.
	 */
	public void scan(final String barcode) {
		// Activity ids are checked first, so a punch card whose number equals an activity id of
		// this show selects that tour instead of registering anyone.
		for (int i = 0; i < activities.size(); i++) {
			final Activity a = activities.get(i);
			if (String.valueOf(a.getId()).equals(barcode)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectActivity(a);
					}
				});
				return;
			}
		}
		// The tour is read before starting the thread, so changing the tour right after a scan
		// does not affect this registration.
		final Activity current = activity;
		if (current == null) {
			GuiUtil.showError("Velg tur før kortene skannes", "Ingen tur valgt");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					register(barcode, current);
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	private void register(String barcode, Activity current) throws DatabaseException {
		long ticketID, id;
		try {
			// Both readings are tried in one query: the whole barcode as ticket_id, and the
			// barcode without its last character as ixshow_tickets.id. For example, "12345" gives
			// ticket_id 12345 or id 1234. The check digit is not verified. A one-character barcode
			// leaves nothing to parse for id, so it is reported as invalid.
			ticketID = Long.parseLong(barcode);
			id = Long.parseLong(barcode.substring(0, barcode.length() - 1));
		} catch (NumberFormatException e) {
			GuiUtil.showError(String.format("Ugyldig strekkode: %s", barcode), "Ugyldig strekkode");
			return;
		}
		// Limited to the current partner and show. If both readings match, the first row returned
		// is used.
		List<RegistrationTicket> tickets = DataObject.load(RegistrationTicket.class,
				RegistrationTicket.SQL_PREFIX + " and ixshow_tickets.p_id = ? and ixshow_tickets.show_id = ? and (ixshow_tickets.ticket_id = ? or ixshow_tickets.id = ?)",
				Connection.getInstance().getPartner().getPartnerID(), show.getShowID(), ticketID, id);
		if (tickets.size() == 0) {
			GuiUtil.showError(String.format("Fant ikke billett %s", barcode), "Fant ikke billett");
			return;
		}
		RegistrationTicket ticket = tickets.get(0);
		// Any registration of this person on any tour of the same show counts, so a person is in
		// at most one tour.
		List<Activity> registered = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where aktivitet.frs_id = ? and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ?", show.getShowID(), ticket.getPersonID());
		if (registered.size() > 0) {
			Activity old = registered.get(0);
			// A rescan on the same tour changes nothing: no list row and no counter change.
			if (old.getId().equals(current.getId()))
				return;
			// Moving to another tour needs confirmation. The person stays "in", so the counters
			// are left alone.
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er allerede registrert i mål på %s. Endre til %s?", ticket.getName(), old.getNavn(), current.getNavn()), "Allerede i mål", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			Database.execute("update aktivitet_person set aktivitet_id = ?, tid_til = now() where aktivitet_id = ? and person_id = ?", current.getId(), old.getId(), ticket.getPersonID());
		} else {
			// Start time is when the punch card was handed out at the start.
			Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) select ?, ?, ?, coalesce(max(used_date_time), now()), now() from ixshow_tickets where person_id = ? and show_id = ?",
					ticket.getPersonID(), current.getId(), TopTourConstants.DELTAKER_FUNKSJON_ID, ticket.getPersonID(), show.getShowID());
			// Only a new registration increases the finish count; a move does not.
			synchronized (this) {
				inne.increment();
			}
			updateCounters();
		}
		// Lets other views reload their history entries.
		DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
		// The listed time is this machine's clock, not the tid_til value stored by the database.
		final Finish finish = new Finish(ticket, current, new Date());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finishes.add(0, finish);
			}
		});
	}

	/**
	 * Runs on the event thread from the remove button. A null selection does nothing.
	 */
	private void remove(final Finish finish) {
		if (finish == null)
			return;
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Fjerne målregistreringen for %s?", finish.ticket.getName()), "Fjern registrering", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			// Deletes only the registration on the tour shown in the list row.
			Database.execute("delete from aktivitet_person where aktivitet_id = ? and person_id = ?", finish.activity.getId(), finish.ticket.getPersonID());
			synchronized (this) {
				inne.decrement();
			}
			updateCounters();
			finishes.removeElement(finish);
			DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Removals are ignored, and the counters keep their last values.
	 */
	public void objectsRemoved(List<DataObject> objects) { }

	public void objectsAdded(List<DataObject> objects) {
		objectsChanged(objects);
	}

	/**
	 * Assumes the watcher delivers only FinishCounter objects to this container; any other type
	 * fails the cast.
	 */
	public void objectsChanged(List<DataObject> objects) {
		List<FinishCounter> counters = new ArrayList<FinishCounter>();
		for (int i = 0; i < objects.size(); i++)
			counters.add((FinishCounter) objects.get(i));
		setCounters(counters);
	}

	/**
	 * One registration made in this window, listed newest first.
	 */
	private static class Finish {
		private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss");
		private RegistrationTicket ticket;
		private Activity activity;
		private Date time;

		private Finish(RegistrationTicket ticket, Activity activity, Date time) {
			this.ticket = ticket;
			this.activity = activity;
			this.time = time;
		}

		public String toString() {
			return String.format("%s  %s - %s", TIME.format(time), ticket.getName(), activity.getNavn());
		}
	}
}
