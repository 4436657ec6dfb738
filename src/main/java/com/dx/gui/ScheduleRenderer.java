package com.dx.gui;

import java.awt.Component;

/**
 * Callers read the tooltip of the returned component, so it must be a JComponent.
 */
public interface ScheduleRenderer {
    /**
     * Returns a renderer component for the given activity. Must be a JComponent, since we need to get the tooltip of the component.
     * 
     * @param activity
     *            the activity to render
     * @param selected
     *            is the activity selected?
     */
    Component getScheduleRenderer(CalendarActivity activity, boolean selected);
}
