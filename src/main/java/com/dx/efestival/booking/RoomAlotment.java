/*
 * Models a block of rooms agreed with a booking place for a date range, stored as a romtildeling
 * row. create inserts the row under the order currently selected in ProjectSelectionManager and
 * then has the per-day rooms generated through the remote RemoteRoomAlotment proxy. delete removes
 * the row and its rooms. loadData expects rows produced by the SQL constant, whose extra brukt and
 * dummy columns feed used, and getUsage turns used into a percentage of the room-nights.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class RoomAlotment extends DataObject {

    private long id;
    private int number;
    private Date from;
    private Date to;
    /**
     * A new allotment defaults to a double room with 2 beds until the constructor or the setters
     * change this.
     */
    private RoomType type = RoomType.dobbel;
    private int beds = 2;
    private float agreedPrice;
    private String standard;
    private String note;
    private long bookingPlaceID;
    /**
     * Count of booked rooms; only loadData fills it, from the brukt column.
     */
    private int used = 0;
    /**
     * Computed by Util.getDays in the constructor and in loadData only; setFrom and setTo leave it
     * unchanged. getUsage divides by number times this value.
     */
    private int days = 0;
    private Date cancelDate;

    public RoomAlotment() {
    }

    /**
     * bookingPlace must already be stored, since only its id is kept.
     */
    public RoomAlotment( BookingPlace bookingPlace, int number, Date from, Date to, RoomType
            type, int beds, float agreedPrice, String standard, String note, Date cancelDate ) {
        this.number = number;
        this.from = from;
        this.to = to;
        this.type = type;
        this.beds = beds;
        this.agreedPrice = agreedPrice;
        this.standard = standard;
        this.note = note;
        this.bookingPlaceID = bookingPlace.getId();
        days = com.dx.common.Util.getDays( from, to );
        this.cancelDate = cancelDate;
    }

    @Override
    public void create(Object ... data) throws DatabaseException {
        // The order id comes from the current selection and is not kept on this object. id must be
        // assigned before createRooms runs, because every generated Room copies getId() as its
        // romtildeling_id.
        id = Database.execute( "insert into romtildeling " +
                "(antall, fra, til, type, plasser, avtalt_pris, standard_str, overnattingssted_id, " +
                "ordre_id, notat, kansellerings_dato) values (?,?,?,?,?,?,?,?,?,?,?)",
                this.number,
                this.from,
                this.to,
                this.type.toString(),
                this.beds,
                this.agreedPrice,
                this.standard,
                this.bookingPlaceID,
                ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
                this.note,
                this.cancelDate
        );

        //create rooms
        com.dx.net.RemoteHttpProxy.getInstance( RemoteRoomAlotment.class ).createRooms( this );
    }

    @Override
    public void save() throws DatabaseException {

        // The booking place and order stay fixed. The rom rows made by create are left as they
        // were even when number, dates, type or beds change.
        Database.execute("update romtildeling set " +
                "antall = ?, " +
                "fra = ?, " +
                "til = ?, " +
                "type = ?, " +
                "plasser = ?, " +
                "avtalt_pris = ?, " +
                "standard_str = ?, " +
                "notat = ?, " +
                "kansellerings_dato = ? " +
                "where " +
                "id = ?",
                this.number,
                this.from,
                this.to,
                this.type.toString(),
                this.beds,
                this.agreedPrice,
                this.standard,
                this.note,
                this.cancelDate,
                this.id
        );
    }

    @Override
    public void delete() throws DatabaseException {
        // Deletes the allotment row first, then every rom row that points to it, matched on the
        // same id.
        Database.execute( "delete from romtildeling where id = ?", this.id );
        Database.execute( "delete from rom where romtildeling_id = ?", this.id );
    }

    /**
     * Needs the brukt and dummy columns from the SQL query below as well as the plain romtildeling
     * columns.
     */
    protected void loadData( ResultSet result ) throws SQLException {

        this.id = result.getLong( "id" );
        this.number = result.getInt( "antall" );
        this.from = result.getDate("fra");
        this.to = result.getDate("til");
        this.type = RoomType.valueOf(result.getString("type"));
        this.beds = result.getInt("plasser");
        this.agreedPrice = result.getFloat("avtalt_pris");
        this.standard = result.getString("standard_str");
        this.note = result.getString("notat");
        // For example, three booked rooms joined give brukt 3 and a non-null dummy, so used stays
        // 3.
        used = result.getInt("brukt");
        days = com.dx.common.Util.getDays( this.from, this.to );
        // no booked room joined: count(*) still reports one row
        if ( result.getObject( "dummy" ) == null ) {
            this.used = 0;
        }
        cancelDate = result.getDate("kansellerings_dato");
    }

    public void setType(RoomType type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public RoomType getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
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

    public int getBeds() {
        return beds;
    }

    public void setBeds(int beds) {
        this.beds = beds;
    }

    public float getAgreedPrice() {
        return agreedPrice;
    }

    public void setAgreedPrice(float agreedPrice) {
        this.agreedPrice = agreedPrice;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }
    
    /**
     * used is part of the comparison, so a new booked-room count alone marks the object as
     * changed; id, bookingPlaceID and days are not compared.
     */
    @Override
    public boolean isChanged( DataObject dob ) {

        RoomAlotment o = (RoomAlotment) dob;

        return isChanged(
                new Object[]{
                        this.number,
                        this.from,
                        this.to,
                        this.type,
                        this.beds,
                        this.agreedPrice,
                        this.standard,
                        this.note,
                        this.used,
                        this.cancelDate
                },
                new Object[]{
                        o.number,
                        o.from,
                        o.to,
                        o.type,
                        o.beds,
                        o.agreedPrice,
                        o.standard,
                        o.note,
                        o.used,
                        o.cancelDate
                }
        );
    }

    @Override
    public void update( DataObject dob ) {

        RoomAlotment o = (RoomAlotment) dob;
        this.number = o.number;
        this.from = o.from;
        this.to = o.to;
        this.type = o.type;
        this.beds = o.beds;
        this.agreedPrice = o.agreedPrice;
        this.standard = o.standard;
        this.note = o.note;
        this.used = o.used;
        this.cancelDate = o.cancelDate;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof RoomAlotment) ) return false;

        RoomAlotment that = (RoomAlotment) o;

        if ( id != that.id ) return false;

        return true;
    }

    public float getUsage() {
        // Gives the percentage of room-nights booked: 5 rooms over 3 days is 15 room-nights, and 6
        // booked gives 6/15*100 = 40. When used is 0 the result is 0 without dividing.
        return used > 0 ? ( (float) used / (float) ( number * days ) ) * 100f : 0f;
    }

    @Override
    public int hashCode() {
        return (int) ( id ^ ( id >>> 32 ) );
    }

    public String getNote() {
    	return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Takes the booking place id and then the order id as parameters. The left join keeps only
     * booked rooms and groups by allotment, so count(*) gives brukt, and rom.id comes back as
     * dummy, which is null when no booked room joined.
     */
    final public static String SQL = "select romtildeling.*, count(*) " +
            "as brukt, rom.id as dummy from romtildeling " +
            "left join rom on " +
            "romtildeling.id = rom.romtildeling_id " +
            "and rom.booked is true " +
            "where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? " +
            "group by romtildeling.id";


}
