package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A person booked into a room: a rombooking_person row joined with the room (rom_id) and the
 * person's name; read only.
 */
public class PersonBookingRoom extends DataObject {
	/**
	 * Boxed so that equals and hashCode accept null. getLong returns 0 for SQL NULL, so after
	 * loadData this holds 0 rather than null.
	 */
	private Long roomID;
	private long bookingID;
	private long personID;
	private String firstName;
	private String lastName;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		roomID = result.getLong("rom_id");
		bookingID = result.getLong("rombooking_id");
		personID = result.getLong("person_id");
		firstName = result.getString("fornavn");
		lastName = result.getString("etternavn");
	}

	@Override
	public boolean isChanged(DataObject object) {
		PersonBookingRoom that = (PersonBookingRoom) object;
		// Only the names count as a change; the ids define identity in equals.
		return isChanged(new Object[]{firstName, lastName}, new Object[]{that.firstName, that.lastName});
	}

	@Override
	public void update(DataObject object) {
		PersonBookingRoom that = (PersonBookingRoom) object;
		firstName = that.firstName;
		lastName = that.lastName;
	}

	public Long getRoomID() {
		return roomID;
	}

	public long getPersonID() {
		return personID;
	}

	/**
	 * Joins first and last name with a space. If one part is null the other is used alone, and if
	 * both are null the result is an empty string.
	 */
	public String getName() {
		if (firstName == null) {
			return lastName != null ? lastName : "";
		}
		return lastName != null ? firstName + " " + lastName : firstName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PersonBookingRoom that = (PersonBookingRoom) o;
		// Names are left out of identity, so a renamed person still matches its old map entry when
		// objectsRemoved removes it.
		return bookingID == that.bookingID && personID == that.personID
				&& (roomID != null ? roomID.equals(that.roomID) : that.roomID == null);
	}

	@Override
	public int hashCode() {
		int result = roomID != null ? roomID.hashCode() : 0;
		result = 31 * result + (int) (bookingID ^ (bookingID >>> 32));
		return 31 * result + (int) (personID ^ (personID >>> 32));
	}
}
