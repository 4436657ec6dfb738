package com.dx.efestival.artist;

import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.DateFieldInterface;
import com.dx.gui.DateTimeField2;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Form for one transport of an artist (name, from, to, time, passengers, luggage), filled in from
 * an activity, a travel route leg or an existing transport.
 */
public class ArtistTransportPanel extends JPanel {
	/**
	 * Time allowed for one transfer. An activity starting 20:00 gets a departure of 19:00 to
	 * 20:00.
	 */
	private static final int TRANSFER_MINUTES = 60;

	private JTextField txtName = new JTextField();
	private JTextField txtFrom = new JTextField();
	private JTextField txtTo = new JTextField();
	private DateTimeField2 dfFrom = new DateTimeField2();
	private DateTimeField2 dfTo = new DateTimeField2();
	private VerifyNumberTextField nfPassengers = new VerifyNumberTextField();
	private VerifyNumberTextField nfLuggage = new VerifyNumberTextField();
	private JTextArea txtDescription = new JTextArea(4, 20);

	private ArtistTransportPanel(String title) {
		// Fields sit in the odd rows and the even rows are 3dlu gaps; only row 15, the
		// description, grows with the panel.
		setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,fill:d:grow"));
		setBorder(BorderFactory.createTitledBorder(title));
		CellConstraints cc = new CellConstraints();
		add(new JLabel("Navn"), cc.xy(1, 1));
		add(txtName, cc.xy(3, 1));
		add(new JLabel("Fra"), cc.xy(1, 3));
		add(txtFrom, cc.xy(3, 3));
		add(new JLabel("Til"), cc.xy(1, 5));
		add(txtTo, cc.xy(3, 5));
		add(new JLabel("Avreise"), cc.xy(1, 7));
		add(dfFrom, cc.xy(3, 7));
		add(new JLabel("Ankomst"), cc.xy(1, 9));
		add(dfTo, cc.xy(3, 9));
		add(new JLabel("Passasjerer"), cc.xy(1, 11));
		add(nfPassengers, cc.xy(3, 11));
		add(new JLabel("Kolli"), cc.xy(1, 13));
		add(nfLuggage, cc.xy(3, 13));
		add(new JLabel("Beskrivelse"), cc.xy(1, 15, CellConstraints.LEFT, CellConstraints.TOP));
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		add(new JScrollPane(txtDescription), cc.xy(3, 15));
		// Only the constructor for an existing transport sets luggage, so the others start at 0.
		nfLuggage.setValue(0);
	}

	/**
	 * Transport to an activity (departure side: hotel to the activity, ending at its start) or back
	 * from it (arrival side: the activity to the hotel, starting at its end).
	 */
	public ArtistTransportPanel(Artist artist, Activity activity, BookingPlace hotell, List<Person> members, int antall, boolean arrival) {
		this(arrival ? "Retur" : "Til aktivitet");
		String hotelName = hotell != null ? hotell.getName() : "";
		// Without a location, the activity's name is used as the place.
		String place = activity.getLokasjon() != null ? activity.getLokasjon() : activity.getNavn();
		if (arrival) {
			txtName.setText(String.format("%s - %s - %s", artist.getName(), place, hotelName));
			txtFrom.setText(place);
			txtTo.setText(hotelName);
			dfFrom.setDate(activity.getTidTil());
			// The return starts when the activity ends. An end at 23:30 gives an arrival of 00:30
			// the next day.
			dfTo.setDate(add(activity.getTidTil(), TRANSFER_MINUTES));
		} else {
			txtName.setText(String.format("%s - %s - %s", artist.getName(), hotelName, place));
			txtFrom.setText(hotelName);
			txtTo.setText(place);
			dfFrom.setDate(add(activity.getTidFra(), -TRANSFER_MINUTES));
			dfTo.setDate(activity.getTidFra());
		}
		nfPassengers.setValue(passengers(members, antall));
		txtDescription.setText(memberNames(members));
	}

	/**
	 * A free transport for the artist and the given members.
	 */
	public ArtistTransportPanel(Artist artist, List<Person> members, int antall) {
		this("Transport");
		txtName.setText(artist.getName());
		Date now = new Date();
		dfFrom.setDate(now);
		dfTo.setDate(add(now, TRANSFER_MINUTES));
		nfPassengers.setValue(passengers(members, antall));
		txtDescription.setText(memberNames(members));
	}

	/**
	 * Transport for a travel route leg: on arrival from where the leg ends to the hotel, on
	 * departure from the hotel to where the leg starts, in time for it.
	 */
	public ArtistTransportPanel(Artist artist, TravelRouteDetail detail, BookingPlace hotell, List<Person> members, int antall, boolean arrival) {
		this(arrival ? "Ankomst" : "Avreise");
		String hotelName = hotell != null ? hotell.getName() : "";
		if (arrival) {
			String from = detail != null ? detail.getTo() : "";
			txtName.setText(String.format("%s - ankomst", artist.getName()));
			txtFrom.setText(from);
			txtTo.setText(hotelName);
			// Without a leg or its arrival time, the transport starts now.
			Date time = detail != null && detail.getArrival() != null ? detail.getArrival() : new Date();
			dfFrom.setDate(time);
			dfTo.setDate(add(time, TRANSFER_MINUTES));
		} else {
			String to = detail != null ? detail.getFrom() : "";
			txtName.setText(String.format("%s - avreise", artist.getName()));
			txtFrom.setText(hotelName);
			txtTo.setText(to);
			Date time = detail != null && detail.getDeparture() != null ? detail.getDeparture() : new Date();
			// Leave the hotel two hours before the leg and arrive one hour before it. A 14:00
			// departure gives 12:00 to 13:00.
			dfFrom.setDate(add(time, -2 * TRANSFER_MINUTES));
			dfTo.setDate(add(time, -TRANSFER_MINUTES));
		}
		// The route number is added after either branch has set the name, for example "X - avreise
		// (R1)".
		if (detail != null && detail.getRouteNumber() != null) {
			txtName.setText(txtName.getText() + " (" + detail.getRouteNumber() + ")");
		}
		nfPassengers.setValue(passengers(members, antall));
		txtDescription.setText(memberNames(members));
	}

	/**
	 * Edits an existing transport.
	 */
	public ArtistTransportPanel(TransportActivity activity) {
		this("Transport");
		txtName.setText(activity.getNavn());
		txtFrom.setText(activity.getFromLocation());
		txtTo.setText(activity.getToLocation());
		dfFrom.setDate(activity.getTidFra());
		dfTo.setDate(activity.getTidTil());
		nfPassengers.setValue(activity.getPassengers());
		nfLuggage.setValue(activity.getGoods());
		txtDescription.setText(activity.getBeskrivelse());
	}

	/**
	 * At least the number of members, and 0 members for a null list. An antall of 3 with 5 members
	 * gives 5.
	 */
	private static int passengers(List<Person> members, int antall) {
		return Math.max(antall, members != null ? members.size() : 0);
	}

	/**
	 * Comma-separated member names. A null or empty list gives "".
	 */
	private static String memberNames(List<Person> members) {
		StringBuilder buf = new StringBuilder();
		if (members != null) {
			for (Person person : members) {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(person.getName());
			}
		}
		return buf.toString();
	}

	/**
	 * A null date gives null instead of failing. Minutes are added in the default time zone, so
	 * the day rolls over when needed.
	 */
	private static Date add(Date date, int minutes) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	public String getTransportName() {
		return txtName.getText();
	}

	public String getFrom() {
		return txtFrom.getText();
	}

	public String getTo() {
		return txtTo.getText();
	}

	public String getDescription() {
		return txtDescription.getText();
	}

	/**
	 * An empty field counts as 0 passengers.
	 */
	public int getPassengers() {
		Number value = nfPassengers.getValue();
		return value != null ? value.intValue() : 0;
	}

	public int getLuggage() {
		Number value = nfLuggage.getValue();
		return value != null ? value.intValue() : 0;
	}

	public Date getTimeFrom() {
		return dfFrom.getDate();
	}

	public Date getTimeTo() {
		return dfTo.getDate();
	}

	/**
	 * The start time field, so two panels can be kept in order.
	 */
	public DateFieldInterface getDateTimeField() {
		return dfFrom;
	}
}
