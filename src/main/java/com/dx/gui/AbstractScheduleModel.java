/*
 * Base ScheduleModel that manages listeners and supplies read-only defaults: no description, not
 * editable, and move, add, remove and activityDropped do nothing. Subclasses change their own data
 * and then call the matching fire method. Each fire method notifies every registered listener in
 * registration order, passing the row first and then the activity.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractScheduleModel implements ScheduleModel
{
    /**
     * A plain list, so a listener added twice is notified twice, and remove drops only its first
     * occurrence.
     */
    private ArrayList<ScheduleModelListener> listeners = new ArrayList<ScheduleModelListener>();

    @Override
    public void addScheduleModelListener(ScheduleModelListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeScheduleModelListener(ScheduleModelListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public String getDescription()
    {
        // Null means the model offers no description.
        return null;
    }

    @Override
    public boolean isEditable()
    {
        // False by default, so subclasses that accept edits must override this together with the
        // mutator methods.
        return false;
    }

    @Override
    public void move(CalendarActivity activity, int oldRow, int newRow, Date newtime)
    {
    }

    @Override
    public void remove(CalendarActivity activity, int row)
    {
    }

    @Override
    public void add(CalendarActivity activity, int row)
    {
    }

    @Override
    public void activityDropped(CalendarActivity activity, int row, Date time)
    {
    }

    public void fireActivityAdded(int row, CalendarActivity activity)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ScheduleModelListener scheduleModelListener = listeners.get(i);
            scheduleModelListener.activityAdded(row, activity);
        }
    }

    public void fireActivityRemoved(int row, CalendarActivity activity)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ScheduleModelListener scheduleModelListener = listeners.get(i);
            scheduleModelListener.activityRemoved(row, activity);
        }
    }

    public void fireActivityChanged(int row, CalendarActivity activity)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ScheduleModelListener scheduleModelListener = listeners.get(i);
            scheduleModelListener.activityChanged(row, activity);
        }
    }
}
