/*
 * Keeps an in-memory, month-by-month index of the current partner's shows so that calendar views
 * can ask whether a day has shows and which ones it has. A month is read from the database the
 * first time any of its days is asked for; each loaded show's date is then announced to calendar
 * listeners. The cache also listens to InternalModel for added, removed and changed shows, updates
 * the cached months to match and passes each change on to its own ShowListeners. Disconnecting
 * empties the cache, so every month is read again after the next connection.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShowCache implements CalendarEventProducer, ShowListener, ConnectionListener {

    /**
     * Created by the first getInstance call, which also registers the cache with Connection and
     * InternalModel.
     */
    private static ShowCache instance;

    /**
     * Holds only months that loaded without a database error; each Entry maps its days to their
     * shows.
     */
    private HashMap<MonthKey, Entry> months = new HashMap<MonthKey, Entry>();
    /**
     * A single calendar shared by every MonthKey and DayKey constructor; they lock on it so that
     * setTime and the get calls that follow are not mixed between threads.
     */
    private GregorianCalendar calendar = new GregorianCalendar();
    private ArrayList<ShowListener> listeners = new ArrayList<ShowListener>();
    private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

    private ShowCache() {
        Connection.getInstance().addConnectionListener(this);
        InternalModel.getInstance().addShowListener(this);
    }

    public static ShowCache getInstance() {

        if (instance == null) {
            instance = new ShowCache();
        }
        return instance;
    }

    public void addShowListener(ShowListener listener) {
        listeners.add(listener);
    }

    public void removeShowListener(ShowListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners receive null as the partner.
     */
    private void fireShowAdded(Show show) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).showAdded(null, show);
        }
    }

    private void fireShowRemoved(Show show) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).showRemoved(null, show);
        }
    }

    public void fireShowChanged(Show show) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).showChanged(null, show);
        }
    }

    public void addCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.add(listener);
    }

    public void removeCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.remove(listener);
    }

    /**
     * Calendar listeners get this cache as the source and the day that changed.
     */
    private void fireEventsChanged(Date d) {
        for (int i = 0; i < calendarEventListeners.size(); i++) {
            calendarEventListeners.get(i).eventChanged(this, d);
        }
    }


    /**
     * Loads the month on a miss. Returns null, not an empty list, for a day without shows.
     */
    public List<Show> getShows(Date d) {
        MonthKey monthKey = new MonthKey(d);
        Entry entry = months.get(monthKey);
        if (entry == null) {
            entry = load(monthKey);
        }
        return entry.get(new DayKey(d));
    }

    private Entry load(MonthKey monthKey) {
        HashMap<DayKey, List<Show>> map = new HashMap<DayKey, List<Show>>();
        // If loadList fails it returns null; the month is then left uncached and reads as empty.
        List<Show> list = loadList(monthKey);
        if (list == null) {
            return new Entry(map);
        }
        // Shows are grouped by day before the Entry is stored, so the map is complete when it
        // becomes visible.
        for (int i = 0; i < list.size(); i++) {
            Show show = list.get(i);
            putShow(map, show);
        }
        Entry entry = new Entry(map);
        months.put(monthKey, entry);

        // Fires once per loaded show, so a day with three shows is announced three times.
        for (int i = 0; i < list.size(); i++) {
            Show show = list.get(i);
            fireEventsChanged(show.getDato());
        }
        return entry;
    }

    public void sync() {
        try {
            InternalModel.getInstance().reloadShows(Connection.getInstance().getPartner());
        } catch (DatabaseException e1) {
            MainFrame.showError(e1);
        }
    }

    private void putShow(HashMap<DayKey, List<Show>> map, Show show) {
        DayKey key = new DayKey(show.getDato());
        List<Show> list = map.get(key);
        if (list == null) {
            list = new ArrayList<Show>();
            map.put(key, list);
        }
        list.add(show);
    }

    private List<Show> loadList(MonthKey key) {

        try {
            // Calendar months start at 0, so one is added to match the one-based two-digit '%m' of
            // date_format; January of a year becomes "01." followed by that year.
            String date = TextUtil.format(key.month + 1, '0', 2) + "." + key.year;
            // Only shows of the connected partner are loaded; each show row is joined to its
            // ixshow_sale row where one exists.
            return (List) DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ?  " +
                              "and date_format(ixshow.dato, '%m.%Y') = ?", Connection.getInstance().getPartner().getPartnerID(), date);
        } catch (DatabaseException e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    /**
     * Returns false while disconnected, without touching the database, so the calendar can be
     * drawn offline.
     */
    public boolean hasEvent(Date d) {
        if (!Connection.getInstance().isConnected()) {
            return false;
        }
        MonthKey monthKey = new MonthKey(d);
        Entry entry = months.get(monthKey);
        if (entry == null) {
            entry = load(monthKey);
        }
        List<Show> list = entry.get(new DayKey(d));
        return list != null && list.size() > 0;
    }

    /**
     * Red marks a day that has at least one show; null leaves the day with its normal colour.
     */
    public Color getColor(Date d) {
        if (hasEvent(d)) {
            return Color.red;
        }
        return null;
    }

    /**
     * Only updates the cache. A month not yet loaded is loaded first, and this show is added to it
     * unless it is already there.
     */
    public void showAdded(Partner partner, Show show) {
        // Freshly loaded months may already contain the show, so only that branch checks for it
        // before adding; the listeners are told in both branches.
        MonthKey monthKey = new MonthKey(show.getDato());
        Entry entry = months.get(monthKey);
        if (entry == null) {
            entry = load(monthKey);
            if (entry.contains(show) == null) {
                List<Show> list = entry.shows.get(new DayKey(show.getDato()));
                if (list == null) {
                    entry.shows.put(new DayKey(show.getDato()), new ArrayList<Show>(Arrays.asList(show)));
                } else {
                    list.add(show);
                }
            }
        } else {
            List<Show> list = entry.shows.get(new DayKey(show.getDato()));
            if (list == null) {
                entry.shows.put(new DayKey(show.getDato()), new ArrayList<Show>(Arrays.asList(show)));
            } else {
                list.add(show);
            }
        }
        fireShowAdded(show);
    }

    /**
     * Does nothing for months that are not cached, and listeners are told only when the day's list
     * exists.
     */
    public void showRemoved(Partner partner, Show show) {
        MonthKey monthKey = new MonthKey(show.getDato());
        Entry entry = months.get(monthKey);
        if (entry != null) {
            List<Show> list = entry.shows.get(new DayKey(show.getDato()));
            if (list != null) {
                list.remove(show);
                fireShowRemoved(show);
            }
        }
    }

    /**
     * When the show is still in the list for its current date, only a change event is sent.
     * Otherwise its date has moved: it is taken out of whichever cached day holds it, and then
     * added under its new date, loading that month first if needed. For example, a show moved from
     * one day to a later day causes a removal event and then an addition event. When no cached
     * month holds the show, nothing is fired.
     */
    public void showChanged(Partner partner, Show show) {
        boolean found = containsShow(show);

        if (!found) {
            DayKey key = findAndRemove(show);
            if (key != null) {
                Entry entry = months.get(new MonthKey(key));
                List<Show> list = entry.shows.get(key);
                list.remove(show);
                fireShowRemoved(show);

                MonthKey monthKey = new MonthKey(show.getDato());
                entry = months.get(monthKey);
                DayKey dayKey = new DayKey(show.getDato());
                if (entry == null) {
                    entry = load(monthKey);
                }
                // A month loaded just now already contains the moved show if the database has its
                // new date, so it is added only when missing.
                if (entry.contains(show) == null) {
                    list = entry.get(dayKey);
                    if (list == null) {
                        list = new ArrayList<Show>();
                        entry.shows.put(dayKey, list);
                    }
                    list.add(show);
                }
                fireShowAdded(show);
            }
        } else {
            fireShowChanged(show);
        }
    }


    /**
     * Scans every cached month and removes the show from the first day that holds it, returning
     * that day's key.
     */
    private DayKey findAndRemove(Show show) {
        Collection<Entry> entries = months.values();
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            DayKey key = entry.contains(show);
            if (key != null) {
                entry.removeShow(key, show);
                return key;
            }
        }
        return null;
    }

    /**
     * Only looks at the day given by the show's current date, so it tells whether the date has
     * changed.
     */
    private boolean containsShow(Show show) {
        Entry entry = months.get(new MonthKey(show.getDato()));
        if (entry != null) {
            List<Show> list = entry.shows.get(new DayKey(show.getDato()));
            if (list != null) {
                return list.contains(show);
            }
        }
        return false;
    }

    public void connect() throws Exception {
    }

    /**
     * Drops every cached month so that the next read after a reconnect comes from the database.
     */
    public void disconnect() {
        months.clear();
    }

    public String getDescription() {
        return null;
    }

    /**
     * One month's shows, keyed by day. Days without shows have no key.
     */
    private class Entry {
        private HashMap<DayKey, List<Show>> shows = new HashMap<DayKey, List<Show>>();

        public Entry(HashMap<DayKey, List<Show>> shows) {
            this.shows = shows;
        }

        public List<Show> get(DayKey dayKey) {
            return shows.get(dayKey);
        }

        /**
         * Returns the first day whose list holds the show, or null; the search is linear over the
         * month's days.
         */
        public DayKey contains(Show show) {

            Set<DayKey> keys = shows.keySet();
            Iterator<DayKey> iterator = keys.iterator();
            while (iterator.hasNext()) {
                DayKey dayKey = iterator.next();
                List<Show> list = shows.get(dayKey);
                if (list != null) {
                    if (list.contains(show)) {
                        return dayKey;
                    }
                }
            }
            return null;
        }

        /**
         * The key must be present, such as one returned by contains.
         */
        public void removeShow(DayKey key, Show show) {
            shows.get(key).remove(show);
        }
    }

    /**
     * Identifies a month by year and zero-based calendar month; two keys are equal when both
     * numbers match.
     */
    private class MonthKey {
        private int month;
        private int year;

        public MonthKey(int month, int year) {
            this.month = month;
            this.year = year;
        }

        public MonthKey(Date d) {
            synchronized (calendar) {
                calendar.setTime(d);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
            }
        }

        public MonthKey(DayKey key) {
            year = key.year;
            month = key.month;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final MonthKey monthKey = (MonthKey) o;

            if (month != monthKey.month) return false;
            if (year != monthKey.year) return false;

            return true;
        }

        /**
         * For month 2 and year 2000 the hash is 31 * 2 + 2000 = 2062.
         */
        public int hashCode() {
            int result;
            result = month;
            result = 31 * result + year;
            return result;
        }
    }

    /**
     * Identifies a day of a month; its fields are read by MonthKey(DayKey) to find the month that
     * holds the day.
     */
    private class DayKey {
        int month;
        int day;
        int year;

        public DayKey(int month, int day, int year) {
            this.month = month;
            this.day = day;
            this.year = year;
        }

        public DayKey(Date d) {
            synchronized (calendar) {
                calendar.setTime(d);
                year = calendar.get(GregorianCalendar.YEAR);
                month = calendar.get(GregorianCalendar.MONTH);
                day = calendar.get(GregorianCalendar.DATE);
            }
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final DayKey dayKey = (DayKey) o;

            if (day != dayKey.day) return false;
            if (month != dayKey.month) return false;
            if (year != dayKey.year) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = month;
            result = 31 * result + day;
            result = 31 * result + year;
            return result;
        }
    }
}
