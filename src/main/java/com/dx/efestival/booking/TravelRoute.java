/*
 * Holds a route as two independent, ordered lists of entries: inbound and outbound.
 */
package com.dx.efestival.booking;

import java.util.ArrayList;

public class TravelRoute {
    private ArrayList<TravelRouteEntry>
            inbound = new ArrayList<TravelRouteEntry>(),
            outbound = new ArrayList<TravelRouteEntry>();

    /**
     * Returns the live list, so any change a caller makes alters this route.
     */
    public ArrayList<TravelRouteEntry> getInbound() {
        return inbound;
    }

    public ArrayList<TravelRouteEntry> getOutbound() {
        return outbound;
    }

    public void addInbound(TravelRouteEntry entry) {
        inbound.add(entry);
    }

    /**
     * Removes only the first entry equal to the given one, and does nothing if none matches.
     */
    public void removeInbound(TravelRouteEntry entry) {
        inbound.remove(entry);
    }

    public void addOutbound(TravelRouteEntry entry) {
        outbound.add(entry);
    }

    public void removeOutbound(TravelRouteEntry entry) {
        outbound.remove(entry);
    }
}
