/*
 * Read-only mapping of an organisation row: name, contact person and category. It supports change
 * detection and in-place update, and identity rests on id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Organisation extends DataObject
{
    private long id;
    private String name;
    private String contactPerson;
    private long categoryID;

    /**
     * getLong gives 0 for a NULL kategori_id, so "no category" reads as category 0.
     */
    protected void loadData( ResultSet result ) throws SQLException
    {
        id = result.getLong( "id" );
        name = result.getString( "navn" );
        contactPerson = result.getString( "kontaktperson" );
        categoryID = result.getLong( "kategori_id" );
    }

    /**
     * categoryID is boxed to Long for the pairwise comparison. id is left out, since update keeps
     * it.
     */
    public boolean isChanged( DataObject object )
    {
        Organisation that = (Organisation) object;
        return isChanged( new Object[] { name, contactPerson, categoryID }, new Object[] { that.name, that.contactPerson, that.categoryID } );
    }

    public String getName()
    {
        return name;
    }

    public String getContactPerson()
    {
        return contactPerson;
    }

    public long getCategoryID()
    {
        return categoryID;
    }

    public void update( DataObject object )
    {
        Organisation that = (Organisation) object;
        name = that.name;
        contactPerson = that.contactPerson;
        categoryID = that.categoryID;
    }

    /**
     * Equal only to an Organisation of the exact same class with the same id.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        Organisation that = (Organisation) o;

        if( id != that.id ) return false;

        return true;
    }

    public int hashCode()
    {
        return (int) ( id ^ (id >>> 32) );
    }

    public String toString()
    {
        return name;
    }

    public long getId()
    {
        return id;
    }
}
