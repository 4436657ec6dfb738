/*
 * Holds a selected date and a view resolution (day, week, month or year), and derives from them
 * the inclusive time range containing the date, a step count for laying out that range, and a text
 * label. Each mutator (setDate, setResolution, add, set) stores the new value, recomputes start
 * and end, then notifies the registered listeners, so listeners always read a range that agrees
 * with the date. The shared dateCal is reset to date before every read, and matches tests activity
 * nodes against the current range.
 */
package com.dx.efestival.gui;

import com.dx.efestival.model.ActivityTreeNode;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class Resolution
{
    /**
     * Codes accepted by setResolution; calculateStartAndEnd and getStepResolution treat any other
     * value as DAY.
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 3;

    private Date date;
    private Date start;
    private Date end;

    private int resolution = DAY;

    private GregorianCalendar dCal = new GregorianCalendar();
    /**
     * Scratch calendar shared by the getters, add and set; each use first sets it to date, so no
     * field state carries over between calls.
     */
    private GregorianCalendar dateCal = new GregorianCalendar();
    private ArrayList<ResolutionChangeListener> listeners = new ArrayList<ResolutionChangeListener>();

    /**
     * Starts at the current moment with DAY resolution; the listener list is already initialised
     * here, so the notification inside setDate reaches no one.
     */
    public Resolution()
    {
        setDate(new Date());
    }

    public void addResolutionChangeListener(ResolutionChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeResolutionChangeListener(ResolutionChangeListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * No range check is made; the range is recomputed before listeners hear of the change.
     */
    public void setResolution(int resolution)
    {
        this.resolution = resolution;
        calculateStartAndEnd();
        fireResolutionChanged();
    }

    public int getResolution()
    {
        return resolution;
    }

    public Date getDate()
    {
        return date;
    }

    public Date getStart()
    {
        return start;
    }

    public Date getEnd()
    {
        return end;
    }
    
    /**
     * Number of steps the current range is split into: DAY gives 24 * 60 / 30 = 48 half-hour
     * steps, matching dayStepValue, and YEAR gives the number of weeks in the date's year, 52 or
     * 53 depending on the year and the locale's week rules.
     */
    public int getStepResolution()
    {
        dateCal.setTime(date);
        
        switch (resolution)
        {
            case WEEK :
            {
                return 84;
            }
            case MONTH :
            {
                // One step per day of the date's own month, so 28 to 31 days are handled.
                return dateCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
            }
            case YEAR :
            {
                return dateCal.getActualMaximum(GregorianCalendar.WEEK_OF_YEAR);
            }
            case DAY :
            default :
            {
                //TODO: real/variable resolution
                return 24 * 60 / 30;
            }
        }
    }

    /**
     * Calls listeners in registration order on the calling thread, passing this so they can read
     * the new date and range.
     */
    private void fireResolutionChanged()
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ResolutionChangeListener resolutionChangeListener = listeners.get(i);
            resolutionChangeListener.resolutionChanged(this);
        }
    }

    /**
     * Shifts date by a Calendar field amount, e.g. add(Calendar.MONTH, -1) for the previous month;
     * from 31 March this gives the last day of February, since add clamps the day.
     */
    public void add(int field, int amount)
    {
        dateCal.setTime(date);
        dateCal.add(field, amount);

        date = dateCal.getTime();
        calculateStartAndEnd();
        fireResolutionChanged();
    }

    /**
     * Sets one Calendar field; the calendar is lenient, so an out-of-range value such as day 32
     * rolls into the next month when getTime resolves it.
     */
    public void set(int field, int value)
    {
        dateCal.setTime(date);
        dateCal.set(field, value);

        date = dateCal.getTime();
        calculateStartAndEnd();
        fireResolutionChanged();
    }

    public void setDate(Date date)
    {
        this.date = date;
        calculateStartAndEnd();
        fireResolutionChanged();
    }

    /**
     * Builds both bounds on fresh calendars copied from date: start is midnight on the period's
     * first day and end is 23:59:59.999 on its last day.
     */
    private void calculateStartAndEnd()
    {
        GregorianCalendar startCal = new GregorianCalendar();
        GregorianCalendar endCal = new GregorianCalendar();
        startCal.setTime(date);
        endCal.setTime(date);

        switch (resolution)
        {
            case WEEK:
            {
                // Monday and Sunday are resolved within the week of date as the default locale's
                // week settings define it.
                startCal.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
                startCal.set(GregorianCalendar.MILLISECOND, 0);
                startCal.set(GregorianCalendar.SECOND, 0);
                startCal.set(GregorianCalendar.MINUTE, 0);
                startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                endCal.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
                endCal.set(GregorianCalendar.MILLISECOND, 999);
                endCal.set(GregorianCalendar.SECOND, 59);
                endCal.set(GregorianCalendar.MINUTE, 59);
                endCal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                break;
            }
            case MONTH:
            {
                startCal.set(GregorianCalendar.DAY_OF_MONTH, 1);
                startCal.set(GregorianCalendar.MILLISECOND, 0);
                startCal.set(GregorianCalendar.SECOND, 0);
                startCal.set(GregorianCalendar.MINUTE, 0);
                startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                // getActualMaximum gives the month's real length, e.g. 30 for April or 29 for a
                // leap-year February.
                endCal.set(GregorianCalendar.DAY_OF_MONTH, endCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
                endCal.set(GregorianCalendar.MILLISECOND, 999);
                endCal.set(GregorianCalendar.SECOND, 59);
                endCal.set(GregorianCalendar.MINUTE, 59);
                endCal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                break;
            }
            case YEAR:
            {
                // Day and month are set separately and resolve together at getTime, giving 1
                // January at midnight.
                startCal.set(GregorianCalendar.DAY_OF_MONTH, 1);
                startCal.set(GregorianCalendar.MONTH, GregorianCalendar.JANUARY);
                startCal.set(GregorianCalendar.MILLISECOND, 0);
                startCal.set(GregorianCalendar.SECOND, 0);
                startCal.set(GregorianCalendar.MINUTE, 0);
                startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                // Setting day 31 before December is safe because both fields resolve together when
                // getTime is called.
                endCal.set(GregorianCalendar.DAY_OF_MONTH, 31);
                endCal.set(GregorianCalendar.MONTH, GregorianCalendar.DECEMBER);
                endCal.set(GregorianCalendar.MILLISECOND, 999);
                endCal.set(GregorianCalendar.SECOND, 59);
                endCal.set(GregorianCalendar.MINUTE, 59);
                endCal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                break;
            }
            case DAY:
            default:
            {
                startCal.set(GregorianCalendar.MILLISECOND, 0);
                startCal.set(GregorianCalendar.SECOND, 0);
                startCal.set(GregorianCalendar.MINUTE, 0);
                startCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
                endCal.set(GregorianCalendar.MILLISECOND, 999);
                endCal.set(GregorianCalendar.SECOND, 59);
                endCal.set(GregorianCalendar.MINUTE, 59);
                endCal.set(GregorianCalendar.HOUR_OF_DAY, 23);
                break;
            }
        }

        // Pending field sets are only resolved into an instant by these getTime calls.
        start = startCal.getTime();
        end = endCal.getTime();
    }

    /**
     * Label for the current period: a short locale date for DAY, "Uke" plus the week number for
     * WEEK, a month name for MONTH, and the year in the default branch.
     */
    public String getResolutionString()
    {
        switch (resolution)
        {
            case DAY : return dayResolution();
            case WEEK : return weekResolution();
            case MONTH : return monthResolution();
            default : return yearResolution();
        }
    }

    private String yearResolution()
    {
        dateCal.setTime(date);
        return String.valueOf(dateCal.get(GregorianCalendar.YEAR));
    }

    private String monthResolution()
    {
        dateCal.setTime(date);

        // The default branch covers December, the only month value left after the eleven cases.
        switch (dateCal.get(GregorianCalendar.MONTH))
        {
            case GregorianCalendar.JANUARY : return "Januar";
            case GregorianCalendar.FEBRUARY : return "Februar";
            case GregorianCalendar.MARCH : return "Mars";
            case GregorianCalendar.APRIL : return "April";
            case GregorianCalendar.MAY : return "Mai";
            case GregorianCalendar.JUNE : return "Juni";
            case GregorianCalendar.JULY : return "Juli";
            case GregorianCalendar.AUGUST : return "August";
            case GregorianCalendar.SEPTEMBER : return "September";
            case GregorianCalendar.OCTOBER : return "Oktober";
            case GregorianCalendar.NOVEMBER : return "November";
            default : return "Desember";
        }
    }

    private String weekResolution()
    {
        dateCal.setTime(date);
        return "Uke " + dateCal.get(GregorianCalendar.WEEK_OF_YEAR);
    }

    private String dayResolution()
    {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        return format.format(date);
    }

    /**
     * Both comparisons are strict, so a node must lie wholly inside the range; one starting
     * exactly at start or ending exactly at end does not match.
     */
    public boolean matches(ActivityTreeNode node)
    {
        return node.getStartDateTime().after(start) && node.getEndDateTime().before(end);
    }

    /**
     * Position of date within its day in half-hour steps, whatever the resolution; only hour and
     * minute count, so 23:59 gives 1439 / 30 = 47.97.
     */
    public double getStepValue(Date date)
    {
        return dayStepValue(date);
    }

    /**
     * Half-hour steps of the day already elapsed; 06:30 gives 6 * 60 + 30 = 390 minutes, and
     * 390 / 30 = 13.
     */
    private double dayStepValue(Date date)
    {
        dateCal.setTime(date);
        double minutes = dateCal.get(GregorianCalendar.HOUR_OF_DAY) * 60 + dateCal.get(GregorianCalendar.MINUTE);
        return minutes / 30.0;
    }
}
