/*
 * Holds one top-list row of title and count, filled by loadData from the result set and read
 * through the getters.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TopMovie extends DataObject
{
    private String title;
    private int number;

    protected void loadData(ResultSet result) throws SQLException
    {
        title = result.getString("tittel");
        // A SQL NULL count reads as 0 through JDBC getInt.
        number = result.getInt("antall");
    }

    public String getTitle()
    {
        return title;
    }

    public int getNumber()
    {
        return number;
    }

    public boolean isChanged(DataObject object)
    {
        // Reports no change for any argument.
        return false;
    }

    public void update(DataObject object)
    {
    }

    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
