/*
 * Purchase header row that links a partner to an amount held as an int. create inserts it with the
 * database's NOW() as its time, and loadData reads an existing row. isChanged always reports false
 * and update is empty, so a loaded purchase is never refreshed from another instance. Equality and
 * hashing use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Purchase extends DataObject
{
    private long id;
    private long partnerId;
    private int amountInt;

    private Date dateTime;

    public Purchase ()
    {
    }

    public long getId ()
    {
        return id;
    }

    @Override
    protected void loadData (ResultSet inputData) throws SQLException
    {
        id = inputData.getLong("id");
        partnerId = inputData.getLong("partner_id");
        amountInt = inputData.getInt("amount_int");
        dateTime = inputData.getTimestamp("date_time");
    }

    @Override
    public boolean isChanged (DataObject inputData)
    {
        return false;
    }

    @Override
    public void update (DataObject inputData)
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

        Purchase purchase = (Purchase) o;

        if (id != purchase.id)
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

    @Override
    public void create (Object ... args) throws DatabaseException
    {
        // Exactly two arguments are required: args[0] must be a Long partner id and args[1] an
        // Integer amount, otherwise the casts below throw ClassCastException.
        if (args.length != 2)
        {
            throw new DatabaseException("Invalid arguments (argc != 2)");
        }

        partnerId = (Long) args[0];
        amountInt = (Integer) args[1];

        // dateTime is not set here, because only loadData fills it.
        id = Database.execute(
                "INSERT INTO purchase (partner_id, amount_int, date_time) VALUES (?, ?, NOW())",
                        partnerId, amountInt);
    }
}
