/*
 * Reservation header stored in reservasjon, holding a reservation number, a customer id, the
 * reservation time and an expiration. create inserts the row for the connection's current partner,
 * with the database's now() as the reservation time. save writes back only the expiration, so that
 * is the only field a later save persists. Equality and hashing use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Reservation extends DataObject
{
    private long id;
    private int reservationNumber;
    private Date expiration;
    private long kundeID;
    private Date reserved;

    public Reservation ()
    {
    }

    @Override
    protected void loadData (ResultSet result) throws SQLException
    {
        id = result.getLong("id");
        reservationNumber = result.getInt("res_nr");
        expiration = result.getTimestamp("hentefrist");
        kundeID = result.getLong("kunde_id");
        reserved = result.getTimestamp("dato_tid");
    }

    @Override
    public boolean isChanged (DataObject result)
    {
        return false;
    }

    @Override
    public void update (DataObject result)
    {
    }

    public Date getReserved ()
    {
        return reserved;
    }

    public long getId ()
    {
        return id;
    }

    public int getReservationNumber ()
    {
        return reservationNumber;
    }

    public Date getExpiration ()
    {
        return expiration;
    }

    public long getKundeID ()
    {
        return kundeID;
    }

    @Override
    public void create (Object ... args) throws DatabaseException
    {
        // Arguments are positional: args[0] goes unchanged into res_nr_release, args[1] must be a
        // Date expiration, args[2] a Long customer id and args[3] an Integer reservation number.
        // Fewer than four arguments throw ArrayIndexOutOfBoundsException.
        reservationNumber = (Integer) args[3];
        expiration = (Date) args[1];
        kundeID = (Long) args[2];

        // reserved stays null in this instance, because the time is set by now() in the database
        // and only loadData reads it.
        id = Database.execute(
                "insert into reservasjon (res_nr, p_id, res_nr_release, hentefrist, kunde_id, dato_tid) values (?,?,?,?,?, now())",
                reservationNumber, Connection.getInstance().getPartner().getPartnerID(), args[0], expiration,
                kundeID);
    }

    @Override
    public void save () throws DatabaseException
    {
        Database.execute("update reservasjon set hentefrist = ? where id = ?", expiration, id);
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

        Reservation that = (Reservation) o;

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

    public void setExpiration (Date date)
    {
        expiration = date;
    }
}
