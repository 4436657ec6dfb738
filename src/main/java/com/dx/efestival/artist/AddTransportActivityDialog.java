/*
 * Dialog that either edits a given transport activity or builds a new one for an artist and a list
 * of members, using an ArtistTransportPanel for input. Each data constructor first chains to the
 * no-argument one to build the OK/Cancel bar, then puts the panel in the centre. On OK, a
 * RunnableDialog task copies the panel's values onto the activity, writes a link row per member,
 * saves, asks DatabaseWatcher to reload TransportActivity and closes. A DatabaseException shows an
 * error and leaves the dialog open.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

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

public class AddTransportActivityDialog extends JDialog implements ActionListener {

    
    private JButton btnOK, btnCancel;
    private ArtistTransportPanel transportPanel;
    /**
     * Set only by the artist constructor; when null, the activity's artist ID is left as it was.
     */
    private Artist artist;
    /**
     * Members to link to the activity; null in edit mode, so no link rows are written then.
     */
    private List<Person> members;
    /**
     * Non-null means edit mode: OK updates this object instead of creating a new one.
     */
    private TransportActivity activity;
    
    public AddTransportActivityDialog() throws HeadlessException {
        // Modal and owned by the main frame, so display() blocks until the dialog is disposed.
        super(GuiUtil.getMainFrame(), "Legg til transport", true);
        
        getContentPane().setLayout(new BorderLayout());
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        btnCancel = new JButton("Avbryt");
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        
    }
    
    public AddTransportActivityDialog(TransportActivity activity) throws HeadlessException {
        this();
        
        this.activity = activity;

        transportPanel = new ArtistTransportPanel(activity);
        getContentPane().add(transportPanel, BorderLayout.CENTER);
        
    }
    
    public AddTransportActivityDialog(Artist artist, List<Person> members, int antall) throws HeadlessException {
        this();
        
        this.artist = artist;
        this.members = members;

        // antall is handed to the panel unchanged.
        transportPanel = new ArtistTransportPanel(artist, members, antall);
        getContentPane().add(transportPanel, BorderLayout.CENTER);
        
    }
    
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == btnOK) {

            new RunnableDialog(this, "Legger til transport", "Legger til transport", new RunnableTask() {

                public void run() {

                    try {
                        
                        // The member rows below read transport.getId() before save() is called on
                        // it.
                        TransportActivity transport = activity != null ? activity : DataObject.create(TransportActivity.class);
                        transport.setNavn(transportPanel.getTransportName());
                        transport.setFromLocation(transportPanel.getFrom());
                        transport.setToLocation(transportPanel.getTo());
                        transport.setPassengers(transportPanel.getPassengers());
                        transport.setGoods(transportPanel.getLuggage());
                        transport.setBeskrivelse(transportPanel.getDescription());
                        transport.setTidFra(transportPanel.getTimeFrom());
                        transport.setTidTil(transportPanel.getTimeTo());
                        
                        if (artist != null) {
                            transport.setArtistID(artist.getId());
                        }
                        
                        if (members != null) {
                            
                            for (int i = 0; i < members.size(); i++) {
                                Person person = members.get(i);
                                // Each member gets one aktivitet_person row with funksjon_id 0 and
                                // the panel's start and end times converted to Timestamp; three
                                // members give three inserts.
                                Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", transport.getId(), person.getId(), 0, new Timestamp(transportPanel.getTimeFrom().getTime()), new Timestamp(transportPanel.getTimeTo().getTime()));
                            }
                        }
                        
                        transport.save();
                        
                        DatabaseWatcher.getInstance().reload(TransportActivity.class);
                        
                        // Reached only on success; a DatabaseException jumps to the catch, so the
                        // dialog stays open for another try.
                        AddTransportActivityDialog.this.dispose();
                        
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }

                }
            }, true);



        } else {
            // Any other source, that is Cancel, closes without saving anything.
            dispose();
        }

    }

    /**
     * Sets a fixed 400x400 size and centres with GuiUtil before showing; since the dialog is
     * modal, setVisible returns once it is disposed.
     */
    public void display() {
        setSize(400,400);
        GuiUtil.center(this);
        setVisible(true);
    }
    
}
