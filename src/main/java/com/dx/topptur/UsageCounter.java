/*
 * Holds a sold count and a used count read from the solgt and brukt columns; increment raises the
 * used count in memory only. isChanged and equals both return true for any argument, so update
 * copies both counts from whatever counter it receives.
 */
package com.dx.topptur;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UsageCounter extends DataObject
{
    private int totalt;
    private int used;

    protected void loadData(ResultSet result) throws SQLException
    {
        totalt = result.getInt("solgt");
        used = result.getInt("brukt");
    }

    public boolean isChanged(DataObject object)
    {
        return true;
    }

    public void update(DataObject object)
    {
        UsageCounter that = (UsageCounter) object;
        this.totalt = that.totalt;
        this.used = that.used;
    }

    public int getTotalt()
    {
        return totalt;
    }

    public int getUsed()
    {
        return used;
    }

    public boolean equals(Object obj)
    {
        return true;
    }

    public void increment()
    {
        used++;
    }
}
