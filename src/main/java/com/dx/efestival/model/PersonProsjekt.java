/*
 * Maps a person's membership in a project (an order) and its status, either an application or
 * approved. create inserts the link, save rewrites only the status, and delete removes the link by
 * both ids. Change detection and update cover the status alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PersonProsjekt extends DataObject
{
    private long personID;
    private long projectID;
    private Date added;
    private Status status;

    public enum Status
    {
        soknad,
        godkjent
    }

    /**
     * A null status column makes Status.valueOf throw NullPointerException, and text that matches
     * no constant throws IllegalArgumentException.
     */
    protected void loadData( ResultSet result ) throws SQLException
    {
        personID = result.getLong( "person_id" );
        projectID = result.getLong( "prosjekt_id" );
        // Queries that lack the lagt_til column make getTimestamp throw SQLException. That is
        // caught here so such rows still load, with added left null.
        try {
            added = result.getTimestamp( "lagt_til" );
        } catch( SQLException e )
        {
            // Ingen lagt_til kolonne
            added = null;
        }
        status = Status.valueOf( result.getString( "status" ) );
    }

    public boolean isChanged( DataObject object )
    {
        return ((PersonProsjekt) object).status != status;
    }

    public void save() throws DatabaseException
    {
        Database.execute( "update person_prosjekt set status = ? where person_id = ? and prosjekt_id = ?", status.toString(), personID, projectID );
    }

    public void delete() throws DatabaseException
    {
        Database.execute( "delete from person_prosjekt where person_id = ? and prosjekt_id = ?", personID, projectID );
    }

    /**
     * Requires exactly two arguments, a Person and then an Ordre; anything else throws before the
     * database is touched. After the insert, the ids are set from the arguments and the in-memory
     * status starts as godkjent.
     */
    public void create( Object... params ) throws DatabaseException
    {
        if( params.length != 2 || !(params[0] instanceof Person) || !(params[1] instanceof Ordre) ) throw new DatabaseException( "Ugyldige parametre" );
        Person person = (Person) params[0];
        Ordre prosjekt = (Ordre) params[1];
        Database.execute( "insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), prosjekt.getOrdreID() );
        this.personID = person.getId();
        this.projectID = prosjekt.getOrdreID();
        this.status = Status.godkjent;
    }

    /**
     * Sets the in-memory value only; save does not write it.
     */
    public void setAdded( Date added )
    {
        this.added = added;
    }

    public long getPersonID()
    {
        return personID;
    }

    public long getProjectID()
    {
        return projectID;
    }

    public Date getAdded()
    {
        return added;
    }

    public Status getStatus()
    {
        return status;
    }

    public void update( DataObject object )
    {
        status = ((PersonProsjekt) object).status;
    }

    /**
     * A Person argument counts as equal when its id matches personID, whatever the project. Any
     * other object needs to be a PersonProsjekt with the same person and project ids.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o instanceof Person )
            return ((Person) o).getId() == personID;
        if( !(o instanceof PersonProsjekt) ) return false;

        PersonProsjekt that = (PersonProsjekt) o;

        if( personID != that.personID ) return false;
        if( projectID != that.projectID ) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (int) ( personID ^ (personID >>> 32) );
        result = 31 * result + (int) ( projectID ^ (projectID >>> 32) );
        return result;
    }
}
