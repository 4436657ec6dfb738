/*
 * Holds one count (antall) per counter type, where UTE is the sum of antall over used tickets for
 * a show and INNE is the number of aktivitet_person rows for that show's activities. getCounters
 * loads both through one union query ordered by type, and loadData reads column 1 as the type and
 * column 2 as the count. increment and decrement change the count locally, and update copies it
 * from another counter. Equality and hashCode use only type, so a reloaded counter equals the
 * existing one of the same type.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Show;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class FinishCounter extends DataObject
{
    public static final int UTE = 1;
    public static final int INNE = 2;
    private int antall;
    private int type;

    protected void loadData(ResultSet result) throws SQLException
    {
        type = result.getInt(1);
        // When no ticket is used, sum() yields SQL NULL, and ResultSet.getInt turns that into 0.
        antall = result.getInt(2);
    }

    public boolean isChanged(DataObject object)
    {
        // Reports a change for any object passed in.
        return true;
    }

    public void increment()
    {
        antall++;
    }

    public void update(DataObject object)
    {
        FinishCounter that = (FinishCounter)object;
        antall = that.antall;
    }

    public int getAntall()
    {
        return antall;
    }

    public int getType()
    {
        return type;
    }

    public static List<FinishCounter> getCounters(Show show, DataObjectContainer container) throws DatabaseException
    {
        return DataObject.load(FinishCounter.class, container, "select 1 as type, sum(antall) from ixshow_tickets where show_id = ? and used union select 2, count(*) from aktivitet, aktivitet_person where aktivitet.frs_id = ? and aktivitet.id = aktivitet_person.aktivitet_id order by type", show.getShowID(), show.getShowID());
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof FinishCounter)) return false;

        final FinishCounter that = (FinishCounter)o;

        if (type != that.type) return false;

        return true;
    }

    public int hashCode()
    {
        return type;
    }

    public void decrement()
    {
        antall--;
    }
}
