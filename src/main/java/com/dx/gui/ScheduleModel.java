package com.dx.gui;

import java.util.Date;
import java.util.List;

/**
 * Rows are addressed by index into getRows(); the move, remove, add and drop calls take those
 * indexes.
 */
public interface ScheduleModel {
    /**
     * @return a unique id for every row the model can handle
     */
    String[] getRows();

    /**
     * Note that every activity registered to a row should have the exact same rowId:
     * 
     * activity.getRow().equals(rowId)
     * 
     * This should actually be checked by the schedule and thrown an exception if the test fails
     * 
     * @param row
     */
    List<CalendarActivity> getActivities(int row);

    void addScheduleModelListener(ScheduleModelListener scheduleModelListener);

    void removeScheduleModelListener(ScheduleModelListener scheduleModelListener);

    String getDescription();

    boolean isEditable();

    /**
     * Both the old and the new row index are passed so an implementation can move the activity
     * between rows.
     */
    void move(CalendarActivity activity, int oldRow, int newRow, Date newStartDate);

    void remove(CalendarActivity activity, int row);

    void add(CalendarActivity activity, int row);

    void activityDropped(CalendarActivity activity, int newRow, Date newStartDate);
}
