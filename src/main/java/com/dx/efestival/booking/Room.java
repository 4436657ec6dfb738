/*
 * Models one physical room on one date as a row of the rom table. RemoteRoomAlotmentImpl creates
 * these rows for an allotment, one per sequence number and day. A booking is later attached by
 * setting bookingID through setBooking or setBookingID and then calling save, because create never
 * writes rombooking_id. Identity, equality and hashing depend only on id.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Room extends DataObject {

    /**
     * Assigned from what Database.execute returns on insert, or from the row in loadData; it stays
     * 0 before either runs.
     */
    private long id;
    private boolean booked = false;
    private long roomPeriodID;
    private RoomType type;
    private int beds;
    private int sequence;
    private Date date;
    private boolean bill = false;
    private boolean full = false;
    /**
     * Links this room to a rombooking row. Only save and loadData move it to and from the
     * database.
     */
    private long bookingID;


    public Room() {
    }

    /**
     * Takes type, beds and the allotment id from the allotment. The allotment must therefore
     * already have its id, which RoomAlotment.create sets before it asks for the rooms.
     */
    public Room(RoomAlotment alotment, int sequence, Date date) {
        this.sequence = sequence;
        this.date = date;
        this.type = alotment.getType();
        this.beds = alotment.getBeds();
        roomPeriodID = alotment.getId();
    }

    /**
     * Stores type as the enum's name, which loadData turns back with RoomType.valueOf; the data
     * argument is ignored.
     */
    public void create(Object ... data) throws DatabaseException {
        id = Database.execute("insert into rom " +
                "(sekvens, dato, type, plasser, booked, fullt, romtildeling_id, faktureres) " +
                "values " +
                "(?,?,?,?,?,?,?,?)",
                sequence,
                date,
                type.toString(),
                beds,
                booked,
                full,
                roomPeriodID,
                bill
        );
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from rom where id = ?", id);
    }

    public void save() throws DatabaseException {
        // Rewrites every stored field plus rombooking_id, but never romtildeling_id, so a room
        // stays with the allotment it was created for. type must not be null, or toString fails.
        Database.execute("update rom set " +
                "sekvens = ?, " +
                "dato = ?, " +
                "type = ?, " +
                "plasser = ?, " +
                "booked = ?, " +
                "fullt = ?, " +
                "faktureres = ?, " +
                "rombooking_id = ? " +
                "where " +
                "id = ?",
                sequence,
                date,
                type.toString(),
                beds,
                booked,
                full,
                bill,
                bookingID,
                id
        );
    }

    public long getId() {
        return id;
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }

    public long getRoomPeriodID() {
        return roomPeriodID;
    }

    public RoomType getType() {
        return type;
    }

    public int getBeds() {
        return beds;
    }

    public Date getDate() {
        return date;
    }

    public int getSequence() {
        return sequence;
    }

    protected void loadData(ResultSet result) throws SQLException {

        id = result.getLong("id");
        sequence = result.getInt("sekvens");
        // valueOf throws IllegalArgumentException when the stored text matches no RoomType
        // constant.
        type = RoomType.valueOf( result.getString("type") );
        beds = result.getInt("plasser");
        date = result.getDate("dato");
        bill = result.getBoolean("faktureres");
        booked = result.getBoolean("booked");
        full = result.getBoolean("fullt");
        bookingID = result.getLong("rombooking_id");

    }

    @Override
    public boolean isChanged(DataObject dob) {

        Room o = (Room) dob;
        // Compares bookingID along with the room data, so attaching or detaching a booking counts
        // as a change; id and roomPeriodID are not compared.
        return isChanged(
                new Object[] {
                        sequence,
                        type,
                        beds,
                        date,
                        bill,
                        booked,
                        full,
                        bookingID
                },
                new Object[] {
                        o.sequence,
                        o.type,
                        o.beds,
                        o.date,
                        o.bill,
                        o.booked,
                        o.full,
                        o.bookingID
                }
        );
    }

    @Override
    public void update(DataObject dob) {

        Room o = (Room) dob;
        sequence = o.sequence;
        type = o.type;
        beds = o.beds;
        date = o.date;
        bill = o.bill;
        booked = o.booked;
        full = o.full;
        bookingID = o.bookingID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Room)) return false;

        Room room = (Room) o;

        // Because identity is only the id, two rooms not yet created both have id 0 and compare
        // equal.
        if (id != room.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Shows only the date, so two rooms on the same day render the same.
        return this.date.toString();
    }

    /**
     * Stores just the booking's id, which is 0 until that booking is created, and nothing reaches
     * the database until save runs.
     */
    public void setBooking( RoomBooking booking ) {
        this.bookingID = booking.getId();
    }

    public void setBookingID( long bookingID ) {
        this.bookingID = bookingID;
    }

    public long getBookingID() {
        return bookingID;
    }
}
