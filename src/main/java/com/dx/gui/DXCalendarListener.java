/*
 * Date-change callback that DXCalendarGroup both receives and forwards, with the navigation flag
 * passed through.
 */
package com.dx.gui;

import java.util.Date;

public interface DXCalendarListener {
    void calendarChanged(DXCalendar source, Date date, boolean navigation);
}
