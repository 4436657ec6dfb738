/*
 * Links an ordered list of calendars so that they show consecutive months, tracks which one shows
 * the selected day, and relays change events to its own listeners. The constructor places each
 * calendar one month after the one before it and registers the group with each of them. When any
 * calendar reports a change, calendarChanged realigns the others around it and then forwards the
 * event. The roll methods move the date of the calendar that shows the selected day, and rollDay
 * hands that role to a neighbouring calendar when the new day falls in another month. The cal
 * field is shared scratch state, and each method sets it before use.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DXCalendarGroup implements DXCalendarListener {
    private ArrayList<DXCalendar> calendars = new ArrayList<DXCalendar>();
    private ArrayList<DXCalendarListener> listeners = new ArrayList<DXCalendarListener>();
    /**
     * Scratch calendar for month arithmetic. navigate relies on calendarChanged having set it to
     * the new date first.
     */
    private GregorianCalendar cal = new GregorianCalendar();
    /**
     * Calendar whose selected day is highlighted. It stays null when the group is built from an
     * empty list, so getDate and the roll methods need at least one calendar.
     */
    private DXCalendar lastShowingCalendar;

    public DXCalendarGroup(List<DXCalendar> calendars) {
        this.calendars.addAll(calendars);
        if (calendars.size() > 0) {
            lastShowingCalendar = calendars.get(0);
            cal.setTime(lastShowingCalendar.getDate());
            lastShowingCalendar.setCalendarGroup(this);
            // cal accumulates one month per step. If the first calendar shows March, the second is
            // moved to April and the third to May.
            for (int i = 1; i < calendars.size(); i++) {
                cal.add(Calendar.MONTH, 1);
                DXCalendar calendar = calendars.get(i);
                calendar.navigateTo(cal.getTime());
                calendar.setCalendarGroup(this);
            }        
        }
        // Listeners are registered in a second pass, after every calendar has been placed.
        for (int i = 0; i < calendars.size(); i++) {
            DXCalendar dxCalendar = calendars.get(i);
            dxCalendar.addCalendarListener(this);
        }
    }

    public Date getDate() {
        return lastShowingCalendar.getDate();
    }

    /**
     * If the source at index 2 reports a June date, index 1 moves to May and index 0 to April,
     * then index 3 moves to July.
     */
    public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
        cal.setTime(date);
        navigate(source, date);
        fireCalendarChanged(source, date, navigation);
    }

    private void navigate(DXCalendar source, Date date) {
        if (source != lastShowingCalendar) {
            lastShowingCalendar.setShowSelectedDay(false);
            lastShowingCalendar = source;
            source.setShowSelectedDay(true);
        }
        // A source that is not in the group gives -1. The backward loop is then skipped, and every
        // calendar from index 0 on gets date plus 1, 2 and so on months.
        int index = calendars.indexOf(source);
        for (int i = index - 1; i >= 0; i--) {
            cal.add(Calendar.MONTH, -1);
            System.out.println(String.format("navigating to %d", i));
            calendars.get(i).navigateTo(cal.getTime());
        }
        // The backward loop left cal several months earlier, so it is reset before counting
        // forward.
        cal.setTime(date);
        for (int i = index + 1; i < calendars.size(); i++) {
            System.out.println(String.format("navigating to %d", i));
            cal.add(Calendar.MONTH, 1);
            calendars.get(i).navigateTo(cal.getTime());
        }
    }

    private void fireCalendarChanged(DXCalendar source, Date date, boolean navigation) {
        for (int i = 0; i < listeners.size(); i++) {
            DXCalendarListener listener = listeners.get(i);
            listener.calendarChanged(source, date, navigation);
        }
    }

    public void addCalendarListener(DXCalendarListener listener) {
        listeners.add(listener);
    }

    public void removeCalendarListener(DXCalendarListener listener) {
        listeners.remove(listener);
    }

    /**
     * GregorianCalendar.add pins the day to the target month's length, so 29 Feb 2024 plus one
     * year gives 28 Feb 2025.
     */
    public void rollYear(DXCalendar dxCalendar, int amount) {
        cal.setTime(lastShowingCalendar.getDate());
        cal.add(Calendar.YEAR, amount);
        lastShowingCalendar.setDate(cal.getTime());
    }

    public void rollMonth(DXCalendar dxCalendar, int amount) {
        cal.setTime(lastShowingCalendar.getDate());
        cal.add(Calendar.MONTH, amount);
        lastShowingCalendar.setDate(cal.getTime());
    }

    /**
     * Steps the selected day by amount days. When the result lands in another month, selection
     * moves to the neighbouring calendar in that direction.
     */
    public void rollDay(DXCalendar dxCalendar, int amount) {
        cal.setTime(lastShowingCalendar.getDate());
        int origMonth = cal.get(Calendar.MONTH);
        int origYear = cal.get(Calendar.YEAR);
        cal.add(Calendar.DAY_OF_YEAR, amount);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int index = calendars.indexOf(lastShowingCalendar);
        // Going back, 1 March minus one lands in February of the same year, and 1 January minus
        // one lands in December of the year before. Both count as earlier. Any other month change
        // counts as later. At the first or last calendar the date stays on the current one.
        if (month == origMonth) {
            lastShowingCalendar.setDate(cal.getTime());
        } else if ((month < origMonth && year == origYear) || (month > origMonth && year < origYear)) {
            if (index == 0) lastShowingCalendar.setDate(cal.getTime());
            else {
                DXCalendar prevCalendar = calendars.get(index - 1);
                lastShowingCalendar.setShowSelectedDay(false);
                lastShowingCalendar = prevCalendar;
                prevCalendar.setShowSelectedDay(true);
                prevCalendar.setDate(cal.getTime());
            }
        } else {
            if (index == calendars.size() - 1) lastShowingCalendar.setDate(cal.getTime());
            else {
                DXCalendar nextCalendar = calendars.get(index + 1);
                lastShowingCalendar.setShowSelectedDay(false);
                lastShowingCalendar = nextCalendar;
                nextCalendar.setShowSelectedDay(true);
                nextCalendar.setDate(cal.getTime());
            }
        }
    }

    /**
     * Goes through the first calendar, whichever calendar currently shows the selected day.
     */
    public void setDate(Date dato) {
        calendars.get(0).setDate(dato);
    }



}
