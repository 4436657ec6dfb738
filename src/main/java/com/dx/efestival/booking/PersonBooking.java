/*
 * Models one person's place on a room booking as a row of rombooking_person, keyed by the pair of
 * booking id and person id. An object is built either from a Person and a RoomBooking or from a
 * result row through loadData. create, save and delete then write back through Database.execute
 * using that key pair. isChanged and update compare and copy the name, contact, price and billing
 * fields but never the key pair, while equals and hashCode use only the key pair.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonBooking extends DataObject {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private float price;
    private boolean bill;
    private long bookingID;
    private long personID;

    public PersonBooking() {
    }

    /**
     * Copies the person's name and contact details as they are now. The booking must already have
     * been created, since a RoomBooking's id stays 0 until its create runs.
     */
    public PersonBooking(RoomBooking booking, Person person, float price, boolean
            bill) {
        this.firstName = person.getFirstName();
        this.lastName = person.getLastName();
        this.email = person.getEmail();
        this.phone = person.getMobilePhone();
        this.price = price;
        this.bill = bill;
        this.personID = person.getId();
        this.bookingID = booking.getId();
    }

    @Override
    protected void loadData(ResultSet result ) throws SQLException {

        // The row must carry the person columns (fornavn, etternavn, epost, mobil) next to the
        // rombooking_person columns, so the query feeding this has to supply both.
        this.firstName = result.getString( "fornavn" );
        this.lastName = result.getString("etternavn");
        this.email = result.getString("epost");
        this.phone = result.getString("mobil");
        this.price = result.getFloat("pris");
        this.bill = result.getBoolean("faktureres");
        this.bookingID = result.getLong("rombooking_id");
        this.personID = result.getLong("person_id");

    }

    /**
     * The cast throws ClassCastException for anything but a PersonBooking. The key pair is left
     * out of the comparison, and price and bill are boxed so they can sit in the Object arrays.
     */
    public boolean isChanged(DataObject dob) {

        PersonBooking o = (PersonBooking) dob;
        return isChanged(
                new Object[] {
                        this.firstName,
                        this.lastName,
                        this.email,
                        this.phone,
                        this.price,
                        this.bill,
                },
                new Object[] {
                        o.firstName,
                        o.lastName,
                        o.email,
                        o.phone,
                        o.price,
                        o.bill,
                }
        );
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isBill() {
        return bill;
    }

    public void setBill(boolean bill) {
        this.bill = bill;
    }

    public long getBookingID() {
        return bookingID;
    }

    public long getPersonID() {
        return personID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The space is added only when lastName has visible text: "Ann" and "Lee" give "Ann Lee",
     * while "Ann" with a blank last name gives "Ann" followed by that blank text.
     */
    public String getName() {
        return String.format( "%s%s%s", firstName,""+(lastName!=null && lastName.trim().length()>0?
                " ":""),lastName );
    }

    /**
     * Copies only the editable fields; bookingID and personID keep this object's identity.
     */
    public void update(DataObject dob) {

        PersonBooking o = (PersonBooking) dob;
        this.firstName = o.firstName;
        this.lastName = o.lastName;
        this.email = o.email;
        this.phone = o.phone;
        this.price = o.price;
        this.bill = o.bill;

    }

    public void delete() throws DatabaseException {
        // Removes just this one link row. Unlike RoomBooking.remove, it leaves the booking's
        // antall count unchanged.
        Database.execute( "delete from rombooking_person where rombooking_id = ? and person_id = ?", this.bookingID, this.personID );
    }

    @Override
    public void save() throws DatabaseException {
        // Only price and billing are written, because the name and contact fields belong to the
        // person and are only read here.
        Database.execute( "update rombooking_person set " +
                "pris = ?, " +
                "faktureres = ? " +
                "where " +
                "rombooking_id = ? and person_id = ?",
                this.price,
                this.bill,
                this.bookingID,
                this.personID
        );
    }

    @Override
    public void create(Object... data) throws DatabaseException {
        // Inserts the link row from the fields set in the constructor and ignores data. Unlike
        // RoomBooking.add(Person), it does not raise the booking's antall.
        Database.execute( "insert into rombooking_person " +
                "(rombooking_id, person_id, pris, faktureres) " +
                "values " +
                "(?,?,?,?)",
                this.bookingID,
                this.personID,
                this.price,
                this.bill
        );
    }

    @Override
    public boolean equals(Object o) {
        // Two objects for the same person on the same booking are equal even when their price or
        // billing differs.
        if (this == o) return true;
        if (!(o instanceof PersonBooking)) return false;

        PersonBooking that = (PersonBooking) o;

        if (bookingID != that.bookingID) return false;
        if (personID != that.personID) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the same way Long.hashCode does, then combines the two
        // values with the usual factor of 31.
        int result = (int) (bookingID ^ (bookingID >>> 32));
        result = 31 * result + (int) (personID ^ (personID >>> 32));
        return result;
    }
}
