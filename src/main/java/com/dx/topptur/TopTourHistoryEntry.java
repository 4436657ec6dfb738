/*
 * Read-only row of a participant's Topptur history, filled from a result set with title, activity
 * name, show id, activity id and date. The show name it returns is rebuilt from the year of the
 * date. equals and hashCode rest only on the show and activity ids.
 */
package com.dx.topptur;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class TopTourHistoryEntry extends DataObject
{
    private String show;
    private String activity;
    private long showID;
    private long activityID;
    private Date dato;
    private GregorianCalendar cal = new GregorianCalendar();

    @Override
    protected void loadData(ResultSet result) throws SQLException
    {
        show = result.getString("tittel");
        activity = result.getString("navn");
        showID = result.getLong("frs_id");
        activityID = result.getLong("id");
        dato = result.getDate("dato");

        // Kept in step with dato so getShow can read the year.
        cal.setTime(dato);
    }

    @Override
    public boolean isChanged(DataObject dobj)
    {
        // Never reports a change, and update ignores new data, so loaded entries are not refreshed
        // in place.
        return false;
    }

    @Override
    public void update(DataObject newData)
    {
    }
    
    public String getShow()
    {
        // Example: a dato in year Y yields "Topptur Y".
        return String.format(TopTourConstants.TOP_TOUR_NAME, cal.get(GregorianCalendar.YEAR));
    }

    public String getActivity()
    {
        return activity;
    }

    public Date getDato()
    {
        return dato;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof TopTourHistoryEntry)) return false;

        TopTourHistoryEntry that = (TopTourHistoryEntry) o;

        // Two entries with the same show and activity are equal even when their dates differ.
        if (activityID != that.activityID) return false;
        if (showID != that.showID) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int the way Long.hashCode does and combines them with the usual
        // 31 multiplier, using the same fields equals compares.
        int result = (int) (showID ^ (showID >>> 32));
        result = 31 * result + (int) (activityID ^ (activityID >>> 32));
        return result;
    }
}
