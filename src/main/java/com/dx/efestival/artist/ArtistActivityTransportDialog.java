/*
 * Shows a modal dialog with two ArtistTransportPanel editors side by side, both built from the
 * same artist, activity, hotel, member list and count. A FromToDateTimeFieldHandler is given the
 * departure panel's date-time field first and the arrival panel's second, and it is cleaned up
 * when the window closes. On OK, a RunnableDialog task builds one arrival and one departure
 * TransportActivity from the panels and adds an aktivitet_person row for each member on each
 * transport. It then saves both, asks DatabaseWatcher to reload transports and closes the dialog.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ArtistActivityTransportDialog extends JDialog implements ActionListener {
	private JButton btnOK = new JButton("OK"), btnCancel = new JButton("Avbryt");
	
	private ArtistTransportPanel arrivalPanel, departurePanel;
	
	private Artist artist;
	private List<Person> members;
	/**
	 * Kept for the dialog's lifetime so the close listener can release it.
	 */
	private final FromToDateTimeFieldHandler dateTimeHandler;
	
	/**
	 * The last constructor argument of each ArtistTransportPanel is true for the arrival panel and
	 * false for the departure panel. Everything else passed to the two panels is identical.
	 */
	public ArtistActivityTransportDialog(Artist artist, Activity activity, BookingPlace hotell, List<Person> members, int antall) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Nytt transportoppdrag", true);
		this.artist = artist;
		this.members = members;
		
		getContentPane().setLayout(new BorderLayout());
		JPanel pnlMain = new JPanel(new SplitLayout(false, .5f));
		arrivalPanel = new ArtistTransportPanel(artist, activity, hotell, members, antall, true);
		departurePanel = new ArtistTransportPanel(artist, activity, hotell, members, antall, false);
		// Links the two panels' date-time fields: the departure field goes in the first slot and
		// the arrival field in the second.
		dateTimeHandler = new FromToDateTimeFieldHandler(departurePanel.getDateTimeField(), arrivalPanel.getDateTimeField());
		
		//~ Make sure to clean up when dialog closes.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Runs once the dialog is disposed, which OK does on success and Avbryt does
				// directly.
				dateTimeHandler.cleanup();
			}
		});
		
		// Arrival takes the RIGHT slot and departure the LEFT, the reverse of the order the panels
		// were built in.
		pnlMain.add(arrivalPanel, "RIGHT");
		pnlMain.add(departurePanel, "LEFT");
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		add(pnlMain, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public void display() {
		setSize(800, 400);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only OK and Avbryt are registered, so any other source here is Avbryt and just closes
		// the dialog.
		if(e.getSource() == btnOK) {
			new RunnableDialog(this, "Oppretter transport", "Oppretter transport", new RunnableTask() {
				@Override
				public void run() {
					try {
						// Each OK click creates two new transport objects, so a second click after
						// a failure builds a fresh pair.
						TransportActivity arrivalTransport = DataObject.create(TransportActivity.class);
						TransportActivity departureTransport = DataObject.create(TransportActivity.class);
						
						//~ Arrival transport:
						arrivalTransport.setNavn(arrivalPanel.getTransportName());
						arrivalTransport.setFromLocation(arrivalPanel.getFrom());
						arrivalTransport.setToLocation(arrivalPanel.getTo());
						arrivalTransport.setPassengers(arrivalPanel.getPassengers());
						arrivalTransport.setGoods(arrivalPanel.getLuggage());
						arrivalTransport.setBeskrivelse(arrivalPanel.getDescription());
						arrivalTransport.setTidFra(arrivalPanel.getTimeFrom());
						arrivalTransport.setTidTil(arrivalPanel.getTimeTo());
						// Both transports carry the same artist ID.
						arrivalTransport.setArtistID(artist.getId());
						
						// Adds one row per member with funksjon_id 0 and the arrival panel's from
						// and to times, converted to Timestamp. An empty member list adds no rows.
						for(int i=0;i<members.size();i++) {
							Person person = members.get(i);
							//~ Create the same transport for the user.
							Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", arrivalTransport.getId(), person.getId(), 0, new Timestamp(arrivalPanel.getTimeFrom().getTime()), new Timestamp(arrivalPanel.getTimeTo().getTime()));
						}
						
						//~ Departure transport:
						departureTransport.setNavn(departurePanel.getTransportName());
						departureTransport.setFromLocation(departurePanel.getFrom());
						departureTransport.setToLocation(departurePanel.getTo());
						departureTransport.setPassengers(departurePanel.getPassengers());
						departureTransport.setGoods(departurePanel.getLuggage());
						departureTransport.setBeskrivelse(departurePanel.getDescription());
						departureTransport.setBeskrivelse(departurePanel.getDescription());
						departureTransport.setTidFra(departurePanel.getTimeFrom());
						departureTransport.setTidTil(departurePanel.getTimeTo());
						departureTransport.setArtistID(artist.getId());
						
						for(int i=0;i<members.size();i++) {
							Person person = members.get(i);
							//~ Create the same transport for the user.
							Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", departureTransport.getId(), person.getId(), 0, new Timestamp(departurePanel.getTimeFrom().getTime()), new Timestamp(departurePanel.getTimeTo().getTime()));
						}
						
						// Both are saved before the reload, so anything refreshed from
						// DatabaseWatcher sees the pair together.
						arrivalTransport.save();
						departureTransport.save();
						DatabaseWatcher.getInstance().reload(TransportActivity.class);
						
						// Reached only if no DatabaseException was thrown. On an error the message
						// is shown and the dialog stays open.
						dispose();
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}, true);
		}
		else dispose();
	}
}
