/*
 * Collects an artist's arrival and departure transport in two side-by-side panels and, on OK,
 * saves them as two TransportActivity records. Both panels get the same artist, hotel, member list
 * and count, and differ only by their route detail and a direction flag. The OK handler reads
 * every value from the panels, links each member to each transport through aktivitet_person rows,
 * saves both records and asks DatabaseWatcher to reload TransportActivity before closing.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ArtistArrivalTransportDialog extends JDialog implements ActionListener {
    private JButton btnOK = new JButton("OK");
    private JButton btnCancel = new JButton("Avbryt");
    private ArtistTransportPanel arrivalPanel;
    private ArtistTransportPanel departurePanel;
    /**
     * Kept from the constructor because the OK task needs the artist id and the member list after
     * the panels are built.
     */
    private Artist artist;
    private List<Person> members;

    /**
     * The trailing boolean passed to ArtistTransportPanel is true for the arrival panel and false
     * for the departure panel, and that is the only argument besides the route detail that differs
     * between them.
     */
    public ArtistArrivalTransportDialog(Artist artist, TravelRouteDetail arrival, TravelRouteDetail departure, BookingPlace hotell, List<Person> members, int antall) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Nytt transportoppdrag", true);
        this.artist = artist;
        this.members = members;
        getContentPane().setLayout(new BorderLayout());
        JPanel pnlMain = new JPanel(new SplitLayout(false, 0.5f));
        arrivalPanel = new ArtistTransportPanel(artist, arrival, hotell, members, antall, true);
        departurePanel = new ArtistTransportPanel(artist, departure, hotell, members, antall, false);
        // The "LEFT" and "RIGHT" constraints put arrival on the left and departure on the right
        // within the SplitLayout.
        pnlMain.add(arrivalPanel, "LEFT");
        pnlMain.add(departurePanel, "RIGHT");
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        add(pnlMain, BorderLayout.CENTER);
        add(pnlButtons, BorderLayout.SOUTH);
    }

    public void display() {
        setSize(800, 400);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Only the two buttons register this listener, so any source other than OK is Cancel and just
     * closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            // The database work runs inside a RunnableDialog that shows the given progress text
            // while the task runs.
            new RunnableDialog(this, "Oppretter transport", "Oppretter transport", new RunnableTask() {
                public void run() {
                    try {
                        // Both records are created before any field is set, so the member inserts
                        // below can use each record's getId().
                        TransportActivity arrivalTransport = DataObject.create(TransportActivity.class);
                        TransportActivity departureTransport = DataObject.create(TransportActivity.class);
                        arrivalTransport.setNavn(arrivalPanel.getTransportName());
                        arrivalTransport.setFromLocation(arrivalPanel.getFrom());
                        arrivalTransport.setToLocation(arrivalPanel.getTo());
                        arrivalTransport.setPassengers(arrivalPanel.getPassengers());
                        arrivalTransport.setGoods(arrivalPanel.getLuggage());
                        arrivalTransport.setBeskrivelse(arrivalPanel.getDescription());
                        arrivalTransport.setTidFra(arrivalPanel.getTimeFrom());
                        arrivalTransport.setTidTil(arrivalPanel.getTimeTo());
                        arrivalTransport.setArtistID(artist.getId());

                        // Adds one link row per member with function id 0 and the arrival panel's
                        // times. The members list must not be null, and an empty list adds no
                        // rows.
                        for (int i = 0; i < members.size(); i++) {
                            Person person = members.get(i);
                            Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) " +
                                "values (?,?,?,?,?)", arrivalTransport.getId(), person.getId(), 0, new Timestamp(arrivalPanel.getTimeFrom().getTime()), new Timestamp(arrivalPanel.getTimeTo().getTime()));
                        }

                        departureTransport.setNavn(departurePanel.getTransportName());
                        departureTransport.setFromLocation(departurePanel.getFrom());
                        departureTransport.setToLocation(departurePanel.getTo());
                        departureTransport.setPassengers(departurePanel.getPassengers());
                        departureTransport.setGoods(departurePanel.getLuggage());
                        departureTransport.setBeskrivelse(departurePanel.getDescription());
                        departureTransport.setBeskrivelse(departurePanel.getDescription());
                        departureTransport.setTidFra(departurePanel.getTimeFrom());
                        departureTransport.setTidTil(departurePanel.getTimeTo());
                        departureTransport.setArtistID(artist.getId());

                        // Same linking as for arrival, but with the departure record's id and the
                        // departure panel's times.
                        for (int i = 0; i < members.size(); i++) {
                            Person person = members.get(i);
                            Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) " +
                                "values (?,?,?,?,?)", departureTransport.getId(), person.getId(), 0, new Timestamp(departurePanel.getTimeFrom().getTime()), new Timestamp(departurePanel.getTimeTo().getTime()));
                        }

                        // Both records are saved before the single reload of TransportActivity, so
                        // listeners refresh once and see both transports.
                        arrivalTransport.save();
                        departureTransport.save();
                        DatabaseWatcher.getInstance().reload(TransportActivity.class);
                        ArtistArrivalTransportDialog.this.dispose();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        } else {
            ArtistArrivalTransportDialog.this.dispose();
        }
    }
}
