/*
 * Holds the one show used for this event and reports it through the ShowContainer interface. It is
 * a singleton that initialize must create before getInstance returns anything. When the connection
 * opens it loads the show, and it notifies its selection listeners whenever the show changes.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TopTourShowManager implements ConnectionListener, ShowContainer {
    private Show show;
    private static TopTourShowManager instance;
    private ArrayList<ListSelectionListener> listeners = new ArrayList<>();
    private GregorianCalendar cal = new GregorianCalendar();

    public TopTourShowManager() {
        Connection.getInstance().addConnectionListener(this);
    }

    public static void initialize() {
        // getInstance returns null until this has run, and each call replaces the instance.
        instance = new TopTourShowManager();
    }

    public void setShow(Show show) {
        this.show = show;
        fireSelection();
    }

    public static TopTourShowManager getInstance() {
        return instance;
    }

    /**
     * Each listener gets a fresh event with index range 0–0, whether the show was set or cleared.
     */
    private void fireSelection() {
        for (int i = 0; i < listeners.size(); i++) {
            ListSelectionListener listener = listeners.get(i);
            listener.valueChanged(new ListSelectionEvent(this, 0, 0, false));
        }
    }

    @Override
    public void connect() throws Exception {
        // Picks the partner's most recent show that is flagged for registration and has a sale
        // row. A missing show leaves the current value untouched and only warns the user.
        List<Show> showList = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ixshow.p_id = ? and ixshow.registrering is true and ixshow.frs_id = ixshow_sale.ixshow_id order by dato desc limit 1", Connection.getInstance().getPartner().getPartnerID());
        if (showList != null && showList.size() > 0) {
            show = showList.get(0);
            fireSelection();
        } else {
            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Ingen topptur er registrert. Opprett ny under menyen 'Vedlikehold'", "Ingen topptur", JOptionPane.WARNING_MESSAGE);
        }
    }

    public Show getShow() {
        return show;
    }

    /**
     * Returns null while no show is loaded. Otherwise the title is "Topptur" followed by the year
     * of the show's date.
     */
    public String getTitle() {
        if (show == null) return null;
        cal.setTime(show.getDato());
        return String.format("Topptur %d", cal.get(Calendar.YEAR));
    }

    /**
     * Clears the show and notifies listeners, so views drop it.
     */
    @Override
    public void disconnect() {
        show = null;
        fireSelection();
    }

    @Override
    public String getDescription() {
        return "Henter topptur";
    }

    @Override
    public Show getSelectedShow() {
        return show;
    }

    @Override
    public List<Show> getSelectedShows() {
        // Always a one-element list, and it holds null while no show is loaded.
        return Arrays.asList(show);
    }

    @Override
    public int[] getSelectedShowCount() {
        // Reports one selected index, 0, when a show is loaded, and an empty array otherwise.
        return show == null ? new int[]{} : new int[]{0};
    }

    @Override
    public Show getShowAt(int index) {
        // The index is ignored, since only one show is ever held.
        return show;
    }

    @Override
    public void addListSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }
}
