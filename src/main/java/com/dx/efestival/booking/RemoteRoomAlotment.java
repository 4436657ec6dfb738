/*
 * Declares the call that RoomAlotment.create makes through a proxy to generate an allotment's
 * rooms.
 */
package com.dx.efestival.booking;

import com.dx.db.DatabaseException;

public interface RemoteRoomAlotment {

    public void createRooms(RoomAlotment alotment) throws DatabaseException;

}
