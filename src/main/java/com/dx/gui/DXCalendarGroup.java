/*
 * Keeps a row of month calendars showing consecutive months and one shared selected date. The
 * constructor lines up each calendar one month after the previous one and registers the group as
 * every calendar's listener. When any calendar reports a change, calendarChanged moves the others
 * around it and passes the event on to the group's own listeners. Only lastShowingCalendar shows
 * its selected day, and the roll methods step its date, handing the highlight to a neighbour when
 * the date leaves its month. The cal field is scratch state shared by all these methods.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * DXCalendarGroup is used for grouping multiple DXCalendars.
 * 
 *
 */
public class DXCalendarGroup implements DXCalendarListener
{
   /**
    * Order matters, because a calendar's index is its month offset from the first calendar.
    */
   private ArrayList<DXCalendar> calendars = new ArrayList<DXCalendar>();
   private ArrayList<DXCalendarListener> listeners = new ArrayList<DXCalendarListener>();
   /**
    * Scratch calendar for month arithmetic; each method resets it with setTime before use, except
    * navigate, which expects the caller to have set it to the source's date.
    */
   private GregorianCalendar cal = new GregorianCalendar();
   /**
    * The calendar whose selected day is shown; it stays null for an empty group, so getDate and
    * the roll methods need at least one calendar.
    */
   private DXCalendar lastShowingCalendar;
   
   public DXCalendarGroup(List<DXCalendar> calendars)
   {
      this.calendars.addAll(calendars);
     
      if(calendars.size() > 0)
      {
         lastShowingCalendar = calendars.get(0);
         cal.setTime(lastShowingCalendar.getDate());
         lastShowingCalendar.setCalendarGroup(this);
         
         for(int i = 1; i < calendars.size(); i++)
         {
            // Each later calendar is one month past the one before: if the first shows 10 March,
            // the next two move to 10 April and 10 May.
            cal.add(Calendar.MONTH, 1);
            DXCalendar calendar = calendars.get(i);
            calendar.navigateTo(cal.getTime());
            calendar.setCalendarGroup(this);
           
         }
      }
      
      for(int i = 0; i < calendars.size(); i++)
      {
         DXCalendar dxCalendar = calendars.get(i);
         // Listeners are added only after all calendars are placed.
         dxCalendar.addCalendarListener(this);
      }
   }
   
   public Date getDate()
   {
      return lastShowingCalendar.getDate();
   }
   
   public void calendarChanged(DXCalendar source, Date date, 
                               boolean navigation)
   {  
      // navigate's backward loop counts from this value.
      cal.setTime(date);
      navigate(source, date);
      fireCalendarChanged(source, date, navigation);
   }
   
   private void navigate(DXCalendar source, Date date)
   {
      // Move the selected-day highlight to the calendar the user acted on.
      if(source != lastShowingCalendar)
      {
         lastShowingCalendar.setShowSelectedDay(false);
        
         lastShowingCalendar = source;
         source.setShowSelectedDay(true);
      }
       
      int index = calendars.indexOf(source);
      
      // Calendars left of the source step back one month each and those right of it step forward:
      // a source at index 1 set to 5 June puts index 0 on 5 May and index 2 on 5 July.
      for(int i = index - 1; i >= 0; i--)
      {
         cal.add(Calendar.MONTH, -1);
         System.out.println(String.format("navigating to %d", i));
         calendars.get(i).navigateTo(cal.getTime());
      }
      
      // Reset to the source date because the backward loop moved cal.
      cal.setTime(date);
      
      for(int i = index + 1; i < calendars.size(); i++)
      {
         System.out.println(String.format("navigating to %d", i));
         cal.add(Calendar.MONTH, 1);
         calendars.get(i).navigateTo(cal.getTime());
      }
   }
   
   private void fireCalendarChanged(DXCalendar source, Date date, 
                                    boolean navigation)
   {
      for(int i = 0; i < listeners.size(); i++)
      {
         DXCalendarListener listener = listeners.get(i);
         listener.calendarChanged(source, date, navigation); 
      }
   }
   
   public void addCalendarListener(DXCalendarListener listener)
   {
      listeners.add(listener);
   }

   public void removeCalendarListener(DXCalendarListener listener)
   {
      listeners.remove(listener);
   }
   
   public void rollYear(DXCalendar dxCalendar, int amount)
   {
      // Shifts the shown date by whole years on the calendar holding the highlight.
      cal.setTime(lastShowingCalendar.getDate());
      cal.add(Calendar.YEAR, amount);
      lastShowingCalendar.setDate(cal.getTime());
   }

   public void rollMonth(DXCalendar dxCalendar, int amount)
   {
      cal.setTime(lastShowingCalendar.getDate());
      cal.add(Calendar.MONTH, amount);
      lastShowingCalendar.setDate(cal.getTime());
   }

   public void rollDay(DXCalendar dxCalendar, int amount)
   {
      cal.setTime(lastShowingCalendar.getDate());
      int origMonth = cal.get(Calendar.MONTH);
      int origYear = cal.get(Calendar.YEAR);
      // Adding to DAY_OF_YEAR rolls over month and year boundaries, so 31 December plus 1 gives 1
      // January of the next year.
      cal.add(Calendar.DAY_OF_YEAR, amount);
      
      int month = cal.get(Calendar.MONTH);
      int year = cal.get(Calendar.YEAR);
      
      int index = calendars.indexOf(lastShowingCalendar);
      
      // Same month, so the date stays on this calendar.
      if(month == origMonth)
         lastShowingCalendar.setDate(cal.getTime());

      else if((month < origMonth && year == origYear) || 
         (month > origMonth && year < origYear))
      {
         // The backward branch covers an earlier month in the same year or a December reached from
         // January; at index 0 there is no calendar to the left, so the date stays on the current
         // one.
         if(index == 0)
            lastShowingCalendar.setDate(cal.getTime());
         else
         {
            // Hand the highlight to the left neighbour and put the new date there.
            DXCalendar prevCalendar = calendars.get(index - 1);
            lastShowingCalendar.setShowSelectedDay(false);
            lastShowingCalendar = prevCalendar;
            prevCalendar.setShowSelectedDay(true);
            prevCalendar.setDate(cal.getTime());
         }
      }
      else
      {
         // The remaining case is a later month, including a January reached from December; the
         // last calendar keeps the date itself.
         if(index == calendars.size() - 1)
            lastShowingCalendar.setDate(cal.getTime());
         else
         {
            DXCalendar nextCalendar = calendars.get(index + 1);
            lastShowingCalendar.setShowSelectedDay(false);
            lastShowingCalendar = nextCalendar;
            nextCalendar.setShowSelectedDay(true);
            nextCalendar.setDate(cal.getTime());
         }
      }
   }
      
   public void setDate(Date dato)
   {
      // Only the first calendar is set here; the others realign only if it reports the change back
      // through calendarChanged.
      calendars.get(0).setDate(dato);
   }
}
