/*
 * Links several Schedules so that at most one of them holds a selection, and forwards every
 * selection change to the group's own listeners. add registers the group as a listener on each
 * schedule. When a schedule reports a selection, a different previously selected schedule is
 * cleared, the source is remembered, and getSelectedActivity reads from it.
 */
package com.dx.gui;

import java.util.ArrayList;

public class ScheduleGroup implements ScheduleSelectionListener {

	private ArrayList<ScheduleSelectionListener> listeners = new ArrayList<ScheduleSelectionListener>();    
	private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    private Schedule lastSelectedSchedule;
	
    public void activitySelected(Schedule source, CalendarActivity oldValue, CalendarActivity newValue) {
        // Reselecting within the same schedule leaves it untouched; only a switch to another
        // schedule clears the old one.
        if (lastSelectedSchedule != null && lastSelectedSchedule != source) {
            lastSelectedSchedule.setSelected(null, false);
        }
        
        lastSelectedSchedule = source;
        
        for (int i = 0; i < listeners.size(); i++) {
            ScheduleSelectionListener scheduleSelectionListener = listeners.get(i);
            scheduleSelectionListener.activitySelected(source, oldValue, newValue);
        }
    }
    
    public void add(Schedule schedule) {
        schedules.add(schedule);
        schedule.addSelectionListener(this);
    }
    
    public void addSelectionListener(ScheduleSelectionListener listener) {
        listeners.add(listener);
    }
    
    public void removeSelectionListener(ScheduleSelectionListener listener) {
        listeners.remove(listener);
    }
    
    public CalendarActivity getSelectedActivity() {
        // Null until some schedule has reported a selection.
        return lastSelectedSchedule == null ? null : lastSelectedSchedule.getSelected();
    }
}
