/*
 * Scores a person's tour participation. The Long overload loads every registered activity row for
 * the person and sums points per row. The String overload rates one tour from its date and the
 * person's birth date. For "3 topper" it reads both years through the shared static calendar.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TopTourUtil
{
    /**
     * Reused by every call of the three-argument getPoints, which overwrites its time twice per
     * call before reading each year.
     */
    private static GregorianCalendar cal = new GregorianCalendar();

    /**
     * Counts one year per loaded activity row and adds one point for each "7 topper" entry and the
     * per-tour points of getPoints for each "3 topper" entry; other activity names count as a year
     * with no points.
     */
    public static ContestantResult getPoints(Long personID) throws DatabaseException
    {
        GregorianCalendar cal = new GregorianCalendar();

        float points = 0;
        int years = 0;
        // Only rows whose ixshow entry has registrering true come back; each row carries the
        // activity's navn, the show's dato and the person's fodselsdato.
        List<DefaultDataObject> activities = DataObject.load(DefaultDataObject.class, "select person.fodselsdato, aktivitet.*, ixshow.dato from aktivitet, aktivitet_person, person, ixshow where ixshow.registrering is true and ixshow.frs_id = aktivitet.frs_id and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.person_id = person.id", personID);

        for(int i = 0; i < activities.size(); i++)
        {
            DefaultDataObject activity = activities.get(i);
            years++;

            if(activity.getValue("navn").equals("7 topper"))
                points += 1;
            else if(activity.getValue("navn").equals("3 topper"))
                points += getPoints("3 topper", activity.getValue("dato"), activity.getValue("fodselsdato"));
        }

        return new ContestantResult(points, years);
    }

    public static float getPoints(String tour, Object yearDate, Object objectBirth)
    {
        // A missing tour name or a date that is not a java.util.Date scores nothing.
        if(tour == null || tour.equals(""))
            return 0f;

        if(!(objectBirth instanceof Date))
            return 0f;

        if(!(yearDate instanceof Date))
            return 0f;

        if(tour.equals("7 topper"))
            return 1f;
        else if(tour.equals("3 topper"))
        {
            cal.setTime((Date)yearDate);
            int year = cal.get(GregorianCalendar.YEAR);
            cal.setTime((Date)objectBirth);
            int personYear = cal.get(GregorianCalendar.YEAR);

            // Tours held in 2005 score a full point whatever the age.
            if(year == 2005)
                return 1f;

            // Age is the difference of calendar years only, and both bounds are exclusive. For
            // example, a 2010 tour with birth year 1980 gives 30 and 0.5 points, while birth year
            // 1996 gives 14 and 1 point.
            if(year - personYear > 14 && year - personYear < 65)
                return 0.5f;
            else
                return 1f;
        }

        return 0f;
    }
}
