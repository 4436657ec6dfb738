/*
 * One reserved place within a reservation: a show, a price category, a seat and the parent
 * reservation id, plus used and deleted timestamps and dropped and cleared flags. create inserts
 * it with dropped and cleared set to false. The setters then change state in memory, and save
 * writes the timestamps, flags and category back by id. isChanged always reports false and update
 * is empty, so it is never merged from another instance. Equality and hashing use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ReservationDetail extends DataObject
{
    private long id;
    private long showID;
    private long categoryID;
    private long seatID;
    private long reservationID;

    private Date used;
    private Date deleted;
    private boolean dropped;
    /**
     * Derived in loadData from whether brukt and deleted were NULL; isUsed() tests used itself
     * instead, so it reflects setUsed immediately.
     */
    private boolean isUsed = false;
    private boolean isDeleted = false;
    private boolean cleared = false;

    public ReservationDetail ()
    {
    }

    @Override
    protected void loadData (ResultSet result) throws SQLException
    {
        id = result.getLong("id");
        showID = result.getLong("show_id");
        categoryID = result.getLong("price_id");
        seatID = result.getLong("seat_id");
        used = result.getTimestamp("brukt");
        deleted = result.getTimestamp("deleted");
        dropped = result.getBoolean("dropped");
        reservationID = result.getLong("reservasjon_id");
        cleared = result.getBoolean("cleared");

        isUsed = used != null;
        isDeleted = deleted != null;
    }

    @Override
    public boolean isChanged (DataObject result)
    {
        return false;
    }

    public boolean isCleared ()
    {
        return cleared;
    }

    public void setCleared (boolean cleared)
    {
        this.cleared = cleared;
    }

    public long getReservationID ()
    {
        return reservationID;
    }

    public boolean isUsed ()
    {
        // For example, after setUsed(null) this returns false even if the loaded row had a brukt
        // time.
        return used != null;
    }

    public void setUsed (Date date)
    {
        used = date;
    }

    public void setDeleted (Date date)
    {
        deleted = date;
    }

    @Override
    public void create (Object ... args) throws DatabaseException
    {
        // args[0], args[1] and args[3] must be Long; args[2] may be any Number, such as an Integer
        // seat id, and is widened to long.
        showID = (Long) args[0];
        categoryID = (Long) args[1];
        seatID = ((Number) args[2]).longValue();
        reservationID = (Long) args[3];

        id = Database
                .execute(
                        "insert into reservasjon_detaljer (show_id, price_id, seat_id, reservasjon_id, dropped, " +
                                "cleared) values (?,?,?, ?, false, false)",
                                showID, categoryID, seatID, reservationID);
    }

    @Override
    public void save () throws DatabaseException
    {
        // Marking the detail used, deleted, dropped or cleared takes a setter call followed by
        // save, because nothing is written until then.
        Database
                .execute(
                        "update reservasjon_detaljer set brukt = ?, deleted = ?, dropped = ?, cleared = ?, price_id = ? " +
                                "where id = ?",
                                used, deleted, dropped, cleared, categoryID, id);
    }

    public Date getUsed ()
    {
        return used;
    }

    public Date getDeleted ()
    {
        return deleted;
    }

    public long getId ()
    {
        return id;
    }

    public long getShowID ()
    {
        return showID;
    }

    public long getCategoryID ()
    {
        return categoryID;
    }

    public long getSeatID ()
    {
        return seatID;
    }

    @Override
    public void update (DataObject result)
    {
    }

    @Override
    public boolean equals (Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ReservationDetail that = (ReservationDetail) o;

        if (id != that.id)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode ()
    {
        return (int) (id ^ (id >>> 32));
    }

    public void setDropped (boolean dropped)
    {
        this.dropped = dropped;
    }

    public void setCategoryID (long categoryID)
    {
        this.categoryID = categoryID;
    }
}
