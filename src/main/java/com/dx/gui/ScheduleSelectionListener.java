package com.dx.gui;

/**
 * Implemented by ScheduleGroup, which uses the source argument to clear the selection on any other
 * schedule in the group.
 */
public interface ScheduleSelectionListener {
    /**
     * Called whenever a calendar activity has been selected. Note that this method only gets called when the user actually selects a new activity, hence
     * activity == null will never be true. Events for de-selections (when activitySelected(null) is called, the caller can call schedule#isSelected if he
     * needs to have the event
     * 
     * @param source
     *            the schedule on which the user clicked. If the user un-selected the previously selected activity (by clicking on a non-activity), the
     *            source == null
     * @param selectedPrevious
     *            the previous selected activity. Null if that activity doesn't exist or if the current event reflects the un-selection of the previous
     *            activity.
     * @param selectedCurrent
     *            the current selected activity.
     */
    void activitySelected(Schedule source, CalendarActivity selectedPrevious, CalendarActivity selectedCurrent);
}
