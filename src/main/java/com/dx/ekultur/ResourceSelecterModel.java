/*
 * Backs a table for booking an order's resources, with a header row for each resource group
 * followed by one row per resource in that group. The constructor loads price elements, the
 * order's bookings, the partner's groups and its resources on a background thread, then adds the
 * finished rows on the Swing event thread. Edits through setValueAt only change the in-memory
 * Entry rows. Nothing reaches the database until save(), which first asks for confirmation if any
 * row is overbooked and then creates, updates or deletes a booking for each resource row.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.DXAbstractTableModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Each row is either a ResourceGroup or an Entry; the Entry columns are 0 ticked, 1 name, 2
 * availability, 3 quantity, 4 from, 5 to, 6 price element, 7 price type and 8 fixed price.
 */
public class ResourceSelecterModel extends DXAbstractTableModel {
    private Ordre ordre;
    /**
     * Maps a resource ID to the price elements linked to it; it is filled on the loader thread and
     * read by getPriceElements.
     */
    private HashMap<Long, List<PriceElementResource>> priceElementMap;

    public ResourceSelecterModel(final Ordre ordre) {
        this.ordre = ordre;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The join yields one row per link between a price element and one of the
                    // partner's resources, so an element linked to two resources lands in both of
                    // their lists.
                    List<PriceElementResource> list = DataObject.load(PriceElementResource.class, "select priselement.*, priselement_ressurs.ressurs_id from priselement, priselement_ressurs, ressurs where ressurs.partner_id = ? and ressurs.id = priselement_ressurs.ressurs_id and priselement_ressurs.priselement_id = priselement.id", Connection.getInstance().getPartner().getPartnerID());
                    priceElementMap = new HashMap<Long, java.util.List<PriceElementResource>>();
                    for (int i = 0; i < list.size(); i++) {
                        PriceElementResource pe = list.get(i);
                        List<PriceElementResource> priceList = priceElementMap.get(pe.getResourceID());
                        if (priceList == null) {
                            priceList = new ArrayList<PriceElementResource>();
                            priceElementMap.put(pe.getResourceID(), priceList);
                        }
                        priceList.add(pe);
                    }

                    // Existing bookings for this order are what pre-tick rows and prefill their
                    // dates, quantity and price.
                    List<ResourceBooking> bookings = DataObject.load(ResourceBooking.class, "select * from ressurs_booking where ordre_id = ?", ordre.getOrdreID());
                    final HashMap<Long, ResourceBooking> bookingsMap = new HashMap<Long, ResourceBooking>();
                    for (int i = 0; i < bookings.size(); i++) {
                        ResourceBooking b = bookings.get(i);
                        // Keyed by resource ID, so if the order holds more than one booking for a
                        // resource, the one loaded last is the one the row shows.
                        bookingsMap.put(b.getResourceID(), b);
                    }
                    final HashMap<ResourceGroup, List<Entry>> groupMap = new HashMap<ResourceGroup, List<Entry>>();
                    List<ResourceGroup> groups = DataObject.load(ResourceGroup.class, "select * from ressurs_gruppe where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
                    Date from = ordre.getFrom();
                    Date to = ordre.getTo();

                    // The order's period dates are passed six times, in the pattern from, from,
                    // to, to, from, to, followed by the partner ID.
                    List<Resource> resources = DataObject.load(Resource.class, Resource.sql_with_booking, from, from, to, to, from, to, Connection.getInstance().getPartner().getPartnerID());
                    for (int i = 0; i < resources.size(); i++) {
                        Resource r = resources.get(i);
                        ResourceGroup group = getGroup(groups, r.getResourceGroupID());
                        // A resource whose group ID matches none of the partner's groups gets no
                        // row at all.
                        if (group != null) {
                            List<Entry> resourcesInGroup = groupMap.get(group);
                            if (resourcesInGroup == null) {
                                resourcesInGroup = new ArrayList<Entry>();
                                groupMap.put(group, resourcesInGroup);
                            }
                            // The booking and price element list are null for a resource that has
                            // none, and Entry handles both.
                            resourcesInGroup.add(new Entry(r, bookingsMap.get(r.getId()), priceElementMap.get(r.getId())));
                        }
                    }
                    // Rows are added on the event thread because the table reads the data from
                    // there. Groups come out in HashMap iteration order, which is not the load
                    // order, while resources within a group keep their load order.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Set<ResourceGroup> set = groupMap.keySet();
                            for (Iterator<ResourceGroup> iterator = set.iterator(); iterator.hasNext();) {
                                ResourceGroup resourceGroup = iterator.next();
                                add(resourceGroup);
                                addAll(groupMap.get(resourceGroup));
                            }
                        }
                    });
                } catch (DatabaseException e) {
                    // On a database error the message is shown from the loader thread and no rows
                    // are added.
                    GuiUtil.showError(e);
                }
            }

        }).start();
    }

    /**
     * Returns null for a resource that has no linked price elements.
     */
    public List<PriceElementResource> getPriceElements(Resource r) {
        return priceElementMap.get(r.getId());
    }

    /**
     * Group header rows are never editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Object o = data.get(rowIndex);
        if (!(o instanceof Entry)) {
            return false;
        }
        // Quantity, dates, price element and type can only be edited once the row is ticked.
        if (columnIndex > 0 && columnIndex < 8) {
            return ((Entry)o).selected;
        }
        // The type is compared as a string because getValueAt returns the type's toString(). This
        // check does not look at whether the row is ticked.
        if (columnIndex == 8) {
            Object priceType = getValueAt(rowIndex, 7);
            return priceType != null && PriceElement.PriceType.fast.toString().equals(priceType);
        }
        // The tick box in column 0 is always editable.
        return true;

    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only Entry rows reach this cast, since isCellEditable refuses group rows.
        Entry entry = (Entry) data.get(rowIndex);
        switch (columnIndex) {
            case 8: {
                // Clearing the price field leaves the previous price in place.
                if (aValue != null) {
                    entry.price = ((Number)aValue).floatValue();
                }
                break;
            }
            case 7: {
                // Choosing a type copies the matching unit price into entry.price. For "fast", a
                // missing fixed price keeps whatever price was there before, and so does any type
                // while no price element is chosen in column 6.
                entry.priceType = (PriceElement.PriceType) aValue;
                if (null != entry.priceType && entry.priceElement != null) {
                    switch (entry.priceType) {
                        case dag: {
                            entry.price = entry.priceElement.getDayPrice();
                            break;
                        }
                        case fast: {
                            if (entry.priceElement.getFixedPrice() != null) {
                                entry.price = entry.priceElement.getFixedPrice();
                            }
                            break;
                        }
                        case time: {
                            entry.price = entry.priceElement.getHourPrice();
                            break;
                        }
                    }
                }
                break;
            }
            case 6: {
                // Changing the element does not reset the type or the price. The price is only
                // taken from the new element when a type is chosen again, or worked out at save
                // for dag and time.
                entry.priceElement = (PriceElement) aValue;
                break;
            }
            case 5: {
                entry.to = (Date) aValue;
                break;
            }
            case 4: {
                entry.from = (Date) aValue;
                break;
            }
            case 3: {
                // A null quantity throws NullPointerException during unboxing here.
                Number n = (Number) aValue;
                entry.antall = n.intValue();
                break;
            }
            case 0: {
                // Ticking fills in the order's whole period and a quantity of 1, replacing any
                // dates loaded from a booking. Unticking clears only the dates and quantity, and
                // keeps the booking so that save() deletes it.
                entry.selected = ((Boolean)aValue).booleanValue();
                if (entry.selected) {
                    entry.from = ordre.getFrom();
                    entry.to = ordre.getTo();
                    entry.antall = 1;
                } else {
                    entry.from = null;
                    entry.to = null;
                    entry.antall = null;
                }
                break;
            }

        }
    }

    /**
     * A linear search by ID that returns null when no group matches.
     */
    private ResourceGroup getGroup(List<ResourceGroup> groups, long groupID) {
        for (int i = 0; i < groups.size(); i++) {
            ResourceGroup group = groups.get(i);
            if (group.getId() == groupID) {
                return group;
            }
        }
        return null;

    }

    public int getColumnCount() {
        return 9;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Object o = data.get(rowIndex);
        // A group row returns the group object for every column, and the table's group renderer
        // draws it.
        if (o instanceof ResourceGroup) {
            return o;
        }
        Entry entry = (Entry)o;
        switch (columnIndex) {
            case 0: {
                return entry.selected;
            }
            case 1: {
                return entry.resource.getName();
            }
            case 2: {
                return entry.resource.getAvailable();
            }
            case 3: {
                return entry.antall;
            }
            case 4: {
                return entry.from;
            }
            case 5: {
                return entry.to;
            }
            case 6: {
                return entry.priceElement != null ? entry.priceElement.getName() : "";
            }
            case 7: {
                return entry.priceType != null ? entry.priceType.toString() : "";
            }
        }
        // Column 8 shows a price only for the fast type. For dag and time the price is worked out
        // at save, so the cell stays blank.
        return entry.priceType == PriceElement.PriceType.fast ? entry.price : null;
    }

    /**
     * The confirmation comes before any write, so declining leaves the database untouched for
     * every row.
     */
    public void save() throws DatabaseException {
        ArrayList<Entry> overbooked = new ArrayList<Entry>();
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (o instanceof Entry) {
                if (((Entry)o).isOverBooked()) {
                    overbooked.add((Entry) o);
                }
            }
        }
        if (overbooked.size() > 0) {
            // Overbooked resource names are joined with commas and no spaces, e.g. "Scene,Lys".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < overbooked.size(); i++) {
                Entry entry = overbooked.get(i);
                sb.append(entry.resource.getName());
                if (i < overbooked.size() - 1) {
                    sb.append(",");
                }
            }
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Følgende ressurser er opptatt i perioden: %s. Vil du likevel fortsette (Gir overbooking av disse)?", sb.toString()), "Overbooking", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Each resource row leads to one action: create a booking when ticked with none yet,
        // update the booking when ticked with one, and delete the booking when unticked with one.
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (o instanceof Entry) {
                Entry entry = (Entry)o;
                if (entry.selected) {
                    if (entry.booking == null) {
                        Float price = entry.price;
                        if (entry.priceType != null && entry.priceElement != null) {
                            switch (entry.priceType) {
                                case dag: {
                                    // Both the first and the last day are charged, as for updates
                                    // below: the 10th to the 12th at a day price of 100 and
                                    // quantity 1 costs 300.
                                    int days = Util.getDays(entry.from, entry.to) + 1;
                                    // This needs dates and a quantity to be set. A row whose type
                                    // is chosen but is missing any of these throws
                                    // NullPointerException during unboxing or date arithmetic.
                                    price = entry.priceElement.getDayPrice() * days * entry.antall;
                                    break;
                                }
                                case time: {
                                    // Unlike days, hours are not given an extra unit. If
                                    // Util.getHours returns 3 for 09:00 to 12:00, an hour price of
                                    // 50 with quantity 2 gives 300.
                                    int hours = Util.getHours(entry.from, entry.to);
                                    price = entry.priceElement.getHourPrice() * hours * entry.antall;
                                    break;
                                }
                            }
                        }
                        // For the "fast" type, or when no type or no price element is set,
                        // the stored price is entry.price exactly as entered.
                        ResourceBooking booking = new ResourceBooking(ordre, entry.resource, entry.from, entry.to, entry.antall, entry.priceElement, entry.priceType, price);
                        booking.create();
                    } else {
                        entry.booking.setFrom(entry.from);
                        entry.booking.setTo(entry.to);
                        entry.booking.setNumber(entry.antall);
                        Float price = entry.price;
                        if (entry.priceType != null && entry.priceElement != null) {
                            switch (entry.priceType) {
                                case dag: {
                                    int days = Util.getDays(entry.from, entry.to) + 1;
                                    price = entry.priceElement.getDayPrice() * days * entry.antall;
                                    break;
                                }
                                case time: {
                                    int hours = Util.getHours(entry.from, entry.to);
                                    price = entry.priceElement.getHourPrice() * hours * entry.antall;
                                    break;
                                }
                            }
                        }
                        entry.booking.setPrice(price);
                        // The stored element ID is only overwritten when an element is set, so
                        // clearing the element keeps the old ID.
                        if (entry.priceElement != null) {
                            entry.booking.setPriceElementID(entry.priceElement.getId());
                        }
                        // The type is always copied, so clearing it stores null.
                        entry.booking.setPriceType(entry.priceType);
                        entry.booking.save();
                    }

                } else {
                     // An unticked row with no booking needs nothing.
                     if (entry.booking != null) {
                         entry.booking.delete();
                     }
                }
            }
        }

    }

    /**
     * Dates and quantity stay null until the row is ticked or filled from an existing booking.
     */
    class Entry {
        Resource resource;
        private Date from, to;
        private Integer antall;
        private Float price;
        PriceElement priceElement;
        PriceElement.PriceType priceType;
        private boolean selected;
        private ResourceBooking booking;

        private Entry(Resource resource, ResourceBooking booking, List<PriceElementResource> priceElements) {
            this.resource = resource;
            if (booking != null) {
                this.booking = booking;
                selected = true;
                from = booking.getFrom();
                to = booking.getTo();
                this.antall = booking.getNumber();
                price = booking.getPrice();
                priceType = booking.getPriceType();
                if (priceElements != null) {
                    long priceElementID = booking.getPriceElementID();
                    for (int i = 0; i < priceElements.size(); i++) {
                        PriceElementResource elementResource = priceElements.get(i);
                        // The booking's element is looked up by ID among this resource's elements.
                        // If none matches, priceElement stays null even though the booking carries
                        // an element ID.
                        if (elementResource.getId() == priceElementID) {
                            this.priceElement = elementResource;
                            break;
                        }
                    }
                }

            }
        }

        /**
         * Copies the booking's period, quantity, price and type. It leaves the tick flag and the
         * price element as they were.
         */
        public void select(ResourceBooking booking) {
            this.from = booking.getFrom();
            this.to = booking.getTo();
            this.antall = booking.getNumber();
            this.price = booking.getPrice();
            this.priceType = booking.getPriceType();
            this.booking = booking;
        }


        /**
         * The row's own existing booking is subtracted from the quantity, so only the change made
         * in this table is tested against what is still free in the order's period (none when the
         * resource is already overbooked). For example, with capacity 5, 3 booked in the period of
         * which 2 are this row's booking, and quantity 4, the row gives 2 > 2, which is false.
         */
        public boolean isOverBooked() {
            // A negative availability counts as zero free units.
            int ant = Math.max(resource.getAvailable(), 0);
            // An unticked row has a null quantity that counts as 0, so a row with an existing
            // booking gives a negative difference and is never flagged.
            int booked = antall != null ? antall : 0;
            booked = booked - (booking != null ? booking.getNumber() : 0);
            return booked > ant;
        }
    }
}
