/*
 * Callbacks that report an activity being added, removed or changed at a given row index.
 */
package com.dx.gui;

public interface ScheduleModelListener {

    public abstract void activityAdded(int row, CalendarActivity activity);

    public abstract void activityRemoved(int row, CalendarActivity activity);

    public abstract void activityChanged(int row, CalendarActivity activity);
}
