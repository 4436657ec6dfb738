/*
 * Lists the room categories that a booking can use.
 */
package com.dx.efestival.booking;

public enum RoomType {
    enkel, dobbel, familie, suite, sal
}
