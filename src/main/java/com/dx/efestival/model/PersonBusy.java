/*
 * Maps one period when a person is unavailable and exposes it as a CalendarActivity. The from/to
 * timestamps become the activity's start and end, and the description is always "Opptatt".
 * Identity is by row id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PersonBusy extends DataObject implements CalendarActivity
{
    private long id;
    private long personID;
    private Date from;
    private Date to;

    /**
     * getTimestamp returns null for SQL NULL, so a missing fra or til gives a null start or end.
     */
    protected void loadData( ResultSet result ) throws SQLException
    {
        id = result.getLong( "id" );
        personID = result.getLong( "person_id" );
        from = result.getTimestamp( "fra" );
        to = result.getTimestamp( "til" );
    }

    /**
     * Only the time span is compared and copied by update; the id and person stay fixed.
     */
    public boolean isChanged( DataObject object )
    {
        PersonBusy that = (PersonBusy) object;
        return isChanged( new Object[] { from, to }, new Object[] { that.from, that.to } );
    }

    public void update( DataObject object )
    {
        PersonBusy that = (PersonBusy) object;
        from = that.from;
        to = that.to;
    }

    /**
     * Equality and hash rest on the row id alone, so two periods with equal times but different
     * ids differ.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        PersonBusy that = (PersonBusy) o;

        if( id != that.id ) return false;

        return true;
    }

    public int hashCode()
    {
        return (int) ( id ^ (id >>> 32) );
    }

    public long getPersonID()
    {
        return personID;
    }

    public Date getActivityStart()
    {
        return from;
    }

    public Date getActivityEnd()
    {
        return to;
    }

    public String getActivityDescription()
    {
        return "Opptatt";
    }
}
