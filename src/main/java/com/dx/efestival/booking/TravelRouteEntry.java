package com.dx.efestival.booking;

/**
 * One leg of an in-memory TravelRoute.
 */
public class TravelRouteEntry {
}
