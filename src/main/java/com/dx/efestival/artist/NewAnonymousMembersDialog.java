package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.booking.RoomBooking;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.TransportActivity;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks how new unnamed members of an artist are named, and whether they join the artist's room
 * booking, meals, activities and transports in the open project.
 */
public class NewAnonymousMembersDialog extends JDialog implements ActionListener {
	private JTextField txtPrefix = new JTextField(20);
	private JCheckBox chkRoom = new JCheckBox("Legg til i rombooking");
	private JComboBox cmbBooking = new JComboBox();
	private JCheckBox chkFood = new JCheckBox("Legg til i bespisning");
	private JCheckBox chkActivities = new JCheckBox("Legg til i aktiviteter");
	private JCheckBox chkTransport = new JCheckBox("Legg til i transport");
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private boolean ok;

	private List<FoodActivity> foodActivities = new ArrayList<FoodActivity>();
	private List<Activity> activities = new ArrayList<Activity>();
	private List<TransportActivity> transportActivities = new ArrayList<TransportActivity>();

	public NewAnonymousMembersDialog(Artist artist) {
		super(GuiUtil.getMainFrame(), "Nye medlemmer", true);
		// Members are numbered after this prefix. It defaults to the artist's name, or "Medlem"
		// when there is none.
		txtPrefix.setText(artist.getName() != null ? artist.getName() : "Medlem");

		// Without an open project nothing is loaded, so every option below stays disabled and
		// unchecked.
		if (ProjectSelectionManager.getInstance().isProjectOpen()) {
			long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
			try {
				foodActivities = DataObject.load(FoodActivity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning' order by tid_fra", ordreID, artist.getId());
				activities = DataObject.load(Activity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'vanlig' order by tid_fra", ordreID, artist.getId());
				transportActivities = DataObject.load(TransportActivity.class, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport' order by tid_fra", ordreID, artist.getId());
				loadBookings(ordreID, artist);
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
		// An option is enabled only when it has something to add to, and is checked by default
		// when enabled.
		chkRoom.setEnabled(cmbBooking.getItemCount() > 0);
		cmbBooking.setEnabled(cmbBooking.getItemCount() > 0);
		chkFood.setEnabled(foodActivities.size() > 0);
		chkActivities.setEnabled(activities.size() > 0);
		chkTransport.setEnabled(transportActivities.size() > 0);
		chkRoom.setSelected(chkRoom.isEnabled());
		chkFood.setSelected(chkFood.isEnabled());
		chkActivities.setSelected(chkActivities.isEnabled());
		chkTransport.setSelected(chkTransport.isEnabled());

		final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		cmbBooking.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// A booking shows as its from and to dates. A missing date leaves its side empty.
				if (value instanceof BookingEntry) {
					RoomBooking booking = ((BookingEntry) value).booking;
					value = String.format("%s - %s", booking.getFrom() != null ? dateFormat.format(booking.getFrom()) : "",
							booking.getTo() != null ? dateFormat.format(booking.getTo()) : "");
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});

		// The 6dlu gap in row 2 sets the name apart from the options.
		JPanel main = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:grow",
				"center:d:noGrow,top:6dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow"));
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		CellConstraints cc = new CellConstraints();
		main.add(new JLabel("Navn (fortløpende nummer)"), cc.xy(1, 1));
		main.add(txtPrefix, cc.xy(3, 1));
		main.add(chkRoom, cc.xy(1, 3));
		main.add(cmbBooking, cc.xy(3, 3));
		main.add(chkFood, cc.xyw(1, 5, 3));
		main.add(chkActivities, cc.xyw(1, 7, 3));
		main.add(chkTransport, cc.xyw(1, 9, 3));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * The room bookings of the artist and its members in the project, each with the allotment its
	 * rooms come from.
	 */
	private void loadBookings(long ordreID, Artist artist) throws DatabaseException {
		// Bookings linked to the artist directly, plus those linked through its members.
		List<RoomBooking> bookings = DataObject.load(RoomBooking.class,
				"select distinct rombooking.* from rombooking, rombooking_artist where rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id and rombooking.ordre_id = ?",
				artist.getId(), ordreID);
		List<RoomBooking> memberBookings = DataObject.load(RoomBooking.class,
				"select distinct rombooking.* from rombooking, rombooking_person, artist_person where artist_person.artist_id = ? and artist_person.person_id = rombooking_person.person_id and rombooking_person.rombooking_id = rombooking.id and rombooking.ordre_id = ?",
				artist.getId(), ordreID);
		for (RoomBooking booking : memberBookings) {
			// A booking found both ways is kept once, as judged by RoomBooking's equals.
			if (!bookings.contains(booking)) {
				bookings.add(booking);
			}
		}
		for (RoomBooking booking : bookings) {
			// Only one room of the booking is read, and its allotment stands for the whole
			// booking. Bookings without rooms, or with a room lacking an allotment, are not
			// offered.
			List<DefaultDataObject> rooms = DataObject.load(DefaultDataObject.class, "select romtildeling_id from rom where rombooking_id = ? limit 1", booking.getId());
			if (rooms.size() > 0 && rooms.get(0).isSet("romtildeling_id")) {
				List<RoomAlotment> alotments = DataObject.load(RoomAlotment.class,
						"select romtildeling.*, count(*) as brukt, rom.id as dummy from romtildeling left join rom on romtildeling.id = rom.romtildeling_id and rom.booked is true where romtildeling.id = ? group by romtildeling.id",
						((Number) rooms.get(0).getValue("romtildeling_id")).longValue());
				if (alotments.size() > 0) {
					cmbBooking.addItem(new BookingEntry(alotments.get(0), booking));
				}
			}
		}
	}

	private static class BookingEntry {
		private RoomAlotment alotment;
		private RoomBooking booking;

		private BookingEntry(RoomAlotment alotment, RoomBooking booking) {
			this.alotment = alotment;
			this.booking = booking;
		}
	}

	/**
	 * Blocks until closed; true when the user pressed OK.
	 */
	public boolean display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
		return ok;
	}

	public void actionPerformed(ActionEvent e) {
		// Only OK sets ok. Closing the window without a button leaves it false.
		ok = e.getSource() == btnOK;
		dispose();
	}

	public String getNamePrefix() {
		// Trimmed, so the prefix can be empty.
		return txtPrefix.getText().trim();
	}

	public boolean shouldAddRoomBooking() {
		// The room is added only when the box is checked and a booking is picked.
		return chkRoom.isSelected() && cmbBooking.getSelectedItem() != null;
	}

	public boolean shouldAddFood() {
		return chkFood.isSelected();
	}

	public boolean shouldAddActivities() {
		return chkActivities.isSelected();
	}

	public boolean shouldAddTransport() {
		return chkTransport.isSelected();
	}

	public RoomAlotment getAlotment() {
		// Null when no booking is listed.
		BookingEntry entry = (BookingEntry) cmbBooking.getSelectedItem();
		return entry != null ? entry.alotment : null;
	}

	public RoomBooking getBooking() {
		BookingEntry entry = (BookingEntry) cmbBooking.getSelectedItem();
		return entry != null ? entry.booking : null;
	}

	public List<FoodActivity> getFoodActivities() {
		return foodActivities;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public List<TransportActivity> getTransportActivities() {
		return transportActivities;
	}
}
