/*
 * Models a room booking for a period under an order, stored as a rombooking row. People and
 * artists are attached to it through the rombooking_person and rombooking_artist link tables.
 * antall holds how many persons are on the booking: add(Person) and remove(Person) raise and lower
 * it in the database. create has to run first, because every add, remove, save and delete uses id.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class RoomBooking extends DataObject {

    private long id;
    private Date from;
    private Date to;
    private long ordreID;
    private float price;
    private boolean bill;
    private boolean smoke;
    private String note;
    /**
     * add(Person) and remove(Person) change only the database column, not this field. save writes
     * this field back, so it must be refreshed through loadData or setAntall first or the stored
     * count is overwritten.
     */
    private int antall;

    public RoomBooking() {
    }

    /**
     * antall starts at 0, and only the order's id is kept.
     */
    public RoomBooking(Date from, Date to, float price, boolean bill, boolean smoke, String
            note, Ordre ordre) {
        this.from = from;
        this.to = to;
        this.price = price;
        this.bill = bill;
        this.smoke = smoke;
        this.note = note;
        this.ordreID = ordre.getOrdreID();
        this.antall = 0;
    }

    protected void loadData( ResultSet result ) throws SQLException {

        id = result.getLong("id");
        from = result.getDate("fra");
        to = result.getDate("til");
        ordreID = result.getLong("ordre_id");
        price = result.getFloat("pris");
        bill = result.getBoolean("faktureres");
        smoke = result.getBoolean("royk");
        note = result.getString("kommentar");
        antall = result.getInt("antall");
    }

    /**
     * antall is compared, so a different person count marks the booking as changed; id and ordreID
     * are not.
     */
    public boolean isChanged( DataObject dob ) {

        RoomBooking o = (RoomBooking) dob;
        return isChanged(
                new Object[]{
                        this.from,
                        this.to,
                        this.price,
                        this.bill,
                        this.smoke,
                        this.note,
                        this.antall
                },
                new Object[]{
                        o.from,
                        o.to,
                        o.price,
                        o.bill,
                        o.smoke,
                        o.note,
                        o.antall
                }
        );

    }

    /**
     * Inserts the link row using the booking's current price and billing flag as that person's
     * starting values, then adds one to antall in the database; a count of 2 becomes 3.
     */
    public void add( Person person ) throws DatabaseException {
        Database.execute( "insert into rombooking_person " +
                "(person_id, rombooking_id, pris, faktureres) " +
                "values " +
                "(?,?,?,?)",
                person.getId(),
                this.id,
                this.price,
                this.bill
        );
        Database.execute( "update rombooking set antall = antall + 1 where id = ?", this.id );
    }

    /**
     * Artist links use their own table and leave antall untouched.
     */
    public void add( Artist artist ) throws DatabaseException {
        Database.execute( "insert into rombooking_artist " +
                "(artist_id, rombooking_id, pris, faktureres) " +
                "values " +
                "(?,?,?,?)",
                artist.getId(),
                this.id,
                this.price,
                this.bill
        );
    }

    /**
     * Deletes the link row, then subtracts one from antall in the database; a count of 3 becomes
     * 2.
     */
    public void remove( Person person ) throws DatabaseException {
        Database.execute( "delete from rombooking_person where person_id = ? " +
                "and rombooking_id = ?",
                person.getId(),
                this.id
        );
        Database.execute( "update rombooking set antall = antall - 1 where id = ?", this.id );
    }

    public void setAntall(int antall) {
        this.antall = antall;
    }

    public void update( DataObject dob ) {

        RoomBooking o = (RoomBooking) dob;
        this.from = o.from;
        this.to = o.to;
        this.price = o.price;
        this.bill = o.bill;
        this.smoke = o.smoke;
        this.note = o.note;
        this.antall = o.antall;

    }

    public void create( Object ... data ) throws DatabaseException {
        // The returned value becomes id, which the add, remove, save and delete calls need.
        this.id = Database.execute( "insert into rombooking " +
                "(fra, til, ordre_id, pris, faktureres, royk, kommentar, antall) " +
                "values " +
                "(?,?,?,?,?,?,?,?)",
                from, to, ordreID, price, bill, smoke, note, antall
        );
    }

    public void save() throws DatabaseException {
        // ordre_id is not in the update, so a booking stays with the order it was created under.
        Database.execute( "update rombooking set " +
                "fra = ?, " +
                "til = ?, " +
                "pris = ?, " +
                "faktureres = ?, " +
                "royk = ?, " +
                "kommentar = ?, " +
                "antall = ? " +
                "where " +
                "id = ?",
                from, to, price, bill, smoke, note, antall, id
        );
    }

    public void delete() throws DatabaseException {
        // Removes the booking row and then all of its rombooking_person links.
        Database.execute( "delete from rombooking where id = ?", this.id );
        Database.execute( "delete from rombooking_person where rombooking_id = ?", this.id );
    }

    public int getAntall() {
        return antall;
    }

    public long getId() {
        return id;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public long getOrdreID() {
        return ordreID;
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

    public boolean isSmoke() {
        return smoke;
    }

    public void setSmoke(boolean smoke) {
        this.smoke = smoke;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof RoomBooking) ) return false;

        RoomBooking that = (RoomBooking) o;

        // Equality and hashCode rest only on id, so bookings not yet created all compare equal at
        // id 0.
        if ( id != that.id ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) ( id ^ ( id >>> 32 ) );
    }
}
