/*
 * Creates one Room row for each room number on each day of an allotment, from its start date
 * through its end date inclusive. A calendar starts on the from date and is advanced one day per
 * outer pass, and that date is stamped on every room made during the pass.
 */
package com.dx.efestival.booking;

import com.dx.db.DatabaseException;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RemoteRoomAlotmentImpl implements RemoteRoomAlotment {

    public void createRooms(RoomAlotment alotment) throws DatabaseException {

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( alotment.getTo() );
        int endDay = cal.get( Calendar.DAY_OF_YEAR );
        cal.setTime( alotment.getFrom() );
        int startDay = cal.get( Calendar.DAY_OF_YEAR );
        int max = cal.getActualMaximum( Calendar.DAY_OF_YEAR );
        // period crosses into the next year
        if ( endDay < startDay ) endDay += max;
        // The day count comes from day-of-year numbers, and max is taken from the start date's
        // year. In a 365-day year, day 360 to day 3 becomes 360 to 368, so the loop runs 9 times.
        for( int i=0; i<=endDay-startDay; i++) {
            for( int a=0; a<alotment.getNumber(); a++ ) {
                Room room = new Room( alotment, a, cal.getTime() );
                room.create();
            }
            cal.add(Calendar.DAY_OF_YEAR,1);
        }
    }

}
