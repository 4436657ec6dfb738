/*
 * Holds one top-list row: loadData copies the title, partner name and count from the result set,
 * and the getters return them.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TopCulture extends DataObject
{
    private String title;
    private String partner;
    private int number;

    protected void loadData(ResultSet result) throws SQLException
    {
        title = result.getString("tittel");
        partner = result.getString("navn");
        // JDBC getInt reads a SQL NULL count as 0.
        number = result.getInt("antall");
    }

    public String getTitle()
    {
        return title;
    }

    public String getPartner()
    {
        return partner;
    }

    public int getNumber()
    {
        return number;
    }

    public boolean isChanged(DataObject object)
    {
        return false;
    }

    public void update(DataObject object)
    {
    }

    /**
     * Equal only to the same instance, even when all values match.
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
