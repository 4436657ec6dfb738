/*
 * Lists the means of travel for a route.
 */
package com.dx.efestival.booking;

public enum TravelType {
    Fly, Buss, Baat
}
