/*
 * Holds one person's link to one artist, read from a database row together with the artist's name
 * and status. Two instances count as the same link when their person and artist ids match. Status
 * and name are the only values that isChanged compares and update copies across, so the ids stay
 * fixed once loaded.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.efestival.artist.Artist;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ArtistPerson extends DataObject
{
    private long personID;
    private long artistID;
    private Artist.Status status;
    private String artistName;

    /**
     * Copies one result row into the fields. A null status column becomes
     * Artist.Status.prospective, and any other text must match an enum constant name exactly, or
     * valueOf throws IllegalArgumentException.
     */
    protected void loadData(ResultSet result) throws SQLException
    {
        personID = result.getLong("person_id");
        artistID = result.getLong("artist_id");

        String strStatus = result.getString("status");
        status = strStatus != null ? Artist.Status.valueOf( strStatus ) : Artist.Status.prospective;
        artistName = result.getString("navn");
    }

    /**
     * Compares only status and artistName, passed pairwise to the inherited array form; a
     * difference in ids alone reports no change.
     */
    public boolean isChanged( DataObject object )
    {
        ArtistPerson that = (ArtistPerson) object;
        return super.isChanged( new Object[] { status, artistName }, new Object[] { that.status, that.artistName } );
    }

    /**
     * Takes the mutable values from another instance and leaves this instance's ids untouched; the
     * argument must be an ArtistPerson or the cast throws.
     */
    public void update( DataObject object )
    {
        status = ((ArtistPerson) object).status;
        artistName = ((ArtistPerson) object).artistName;
    }

    /**
     * Uses instanceof, so a subclass instance with the same person and artist ids is equal too.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( !(o instanceof ArtistPerson) ) return false;

        ArtistPerson that = (ArtistPerson) o;

        if( artistID != that.artistID ) return false;
        if( personID != that.personID ) return false;

        return true;
    }

    public int hashCode()
    {
        int result = (int) ( personID ^ (personID >>> 32) );
        result = 31 * result + (int) ( artistID ^ (artistID >>> 32) );
        return result;
    }

    public long getPersonID()
    {
        return personID;
    }

    public long getArtistID()
    {
        return artistID;
    }

    public Artist.Status getStatus()
    {
        return status;
    }

    public String getArtistName()
    {
        return artistName;
    }
}
