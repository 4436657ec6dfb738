/*
 * Keeps several Schedule instances in step so that a selection in one can clear the selection in
 * another. Each added schedule reports its selections back to this group. The group asks the
 * previously selected schedule to drop its selection through setSelected(null, false), remembers
 * the reporting schedule, and then passes the event on to its own listeners. getSelectedActivity
 * reads from that remembered schedule.
 */
package com.dx.gui;

import java.util.ArrayList;

public class ScheduleGroup implements ScheduleSelectionListener {
    private ArrayList<ScheduleSelectionListener> listeners = new ArrayList<ScheduleSelectionListener>();

    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    private Schedule lastSelectedSchedule;

    public void activitySelected(Schedule source, CalendarActivity oldValue, CalendarActivity newValue) {
        // Schedules are compared by identity, so a new event from the same schedule leaves its
        // selection alone.
        if (lastSelectedSchedule != null && lastSelectedSchedule != source) {
            lastSelectedSchedule.setSelected(null, false);
        }
        lastSelectedSchedule = source;

        for (int i = 0; i < listeners.size(); i++) {
            ScheduleSelectionListener l = listeners.get(i);
            l.activitySelected(source, oldValue, newValue);
        }
    }

    public void add(Schedule schedule) {
        schedules.add(schedule);
        schedule.addSelectionListener(this);
    }

    public void addSelectionListener(ScheduleSelectionListener l) {
        listeners.add(l);
    }

    public void removeSelectionListener(ScheduleSelectionListener l) {
        listeners.remove(l);
    }

    public CalendarActivity getSelectedActivity() {
        return lastSelectedSchedule == null ? null : lastSelectedSchedule.getSelected();
    }
}
