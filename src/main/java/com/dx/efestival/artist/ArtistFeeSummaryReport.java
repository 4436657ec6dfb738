/*
 * Builds a fee summary across all artists of the connected partner for the open project and opens
 * it as a semicolon-separated temporary file. The task run by the RunnableDialog first fills an
 * insertion-ordered map keyed by artist id, then adds three fee sources in turn: agreed project
 * fees, priced activities, and person fees earned on other artists' activities. Only artists
 * already in the map receive amounts, and only those whose final fee is positive are written,
 * followed by a total row. The action is enabled only while a project is open, and cleanup removes
 * its project listener.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ArtistFeeSummaryReport extends GenericAction implements ProjectListener {

    /**
     * A per-artist accumulator whose fee starts at zero and is raised by each fee source in the
     * report task.
     */
    private class Entry {
        Artist artist;
        float fee = 0F;

        private Entry(Artist artist)
        {
            this.artist = artist;
        }
    }

    public ArtistFeeSummaryReport()
    {
        super("Honoraroversikt", "Oversiktsrapport artisthonorar", ImageLoader.loadImageIcon("icons/16x16/1", "24.png"));

        ProjectSelectionManager.getInstance().addProjectListener(this);
        setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
    }

    public void actionPerformed(ActionEvent e)
    {
        new RunnableDialog("Genererer rapport", "Genererer rapport", new RunnableTask() {
            public void run()
            {
                try {
                    // The LinkedHashMap keeps the order of the artist query, so report rows come
                    // out sorted by artist name.
                    LinkedHashMap<Long, Entry> artistMap = new LinkedHashMap<Long, Entry>();
                    List<Artist> artists = DataObject.load(Artist.class,
                            "select * from artist where partner_id = ? order by navn",
                            new Long(Connection.getInstance().getPartner().getPartnerID()));
                    // The map limits the report to the partner's artists, and fee rows for any
                    // other artist id are ignored below.
                    for (int i = 0; i < artists.size(); i++) {
                        Artist artist = artists.get(i);
                        artistMap.put(new Long(artist.getId()), new Entry(artist));
                    }

                    // Load artist fees
                    List<DefaultDataObject> artistHonorarer = DataObject.load(DefaultDataObject.class,
                            "select * from artist_prosjekt where prosjekt_id = ? and honorar > 0",
                            new Long(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
                    // The agreed fee is assigned rather than added, so this step must run before
                    // activity and person fees are accumulated, or it would overwrite them.
                    for (int i = 0; i < artistHonorarer.size(); i++) {
                        DefaultDataObject artistHonorar = artistHonorarer.get(i);
                        // artist_id arrives as an Integer and is turned into a Long so it matches
                        // the map keys.
                        Long artistID = new Long(((Integer) artistHonorar.getValue("artist_id")).intValue());
                        if (artistMap.containsKey(artistID)) {
                            artistMap.get(artistID).fee = ((Float) artistHonorar.getValue("honorar")).floatValue();
                        }
                    }

                    // Load activities
                    List<Activity> activities = DataObject.load(Activity.class,
                            "select * from aktivitet where ordre_id = ? and artist_id != 0 and pris > 0",
                            new Long(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
                    // The query excludes activities with artist_id 0, and each remaining price is
                    // added to the entry of its own artist.
                    for (int i = 0; i < activities.size(); i++) {
                        Activity activity = activities.get(i);
                        if (artistMap.containsKey(new Long(activity.getArtistID()))) {
                            artistMap.get(new Long(activity.getArtistID())).fee += activity.getPrice();
                        }
                    }

                    // Load fees extra persons for other artists with fee
                    List<DefaultDataObject> artistPersonFees = DataObject.load(DefaultDataObject.class,
                            "select aktivitet.*, aktivitet_person.honorar as aktivitet_honorar, artist_person.artist_id as person_artist_id " +
                                    "from aktivitet " +
                                    "join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id " +
                                    "join artist_person on aktivitet_person.person_id = artist_person.person_id " +
                                    "where ordre_id = ? and aktivitet_person.honorar is not null and aktivitet_person.honorar > 0 and aktivitet.artist_id != artist_person.artist_id",
                            new Long(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
                    // Here the amount is credited to the artist owning the person
                    // (person_artist_id), not to the activity's artist, and the query has already
                    // dropped null and non-positive person fees.
                    for (int i = 0; i < artistPersonFees.size(); i++) {
                        DefaultDataObject activity = artistPersonFees.get(i);
                        System.out.println(activity.getValue("person_artist_id"));
                        long artistID = ((Number) activity.getValue("person_artist_id")).longValue();
                        if (artistMap.containsKey(new Long(artistID))) {
                            artistMap.get(new Long(artistID)).fee += ((Number) activity.getValue("aktivitet_honorar")).longValue();
                        }
                    }

                    File tmpFile = File.createTempFile("artist-fee", ".csv");
                    PrintStream output = new PrintStream(new FileOutputStream(tmpFile));
                    float total = 0F;
                    // values() iterates in the map's insertion order, that is, by artist name.
                    Collection<Entry> entries = artistMap.values();
                    for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
                        Entry entry = iterator.next();
                        // Artists whose combined fee stays at zero are left out of both the rows
                        // and the total; for example, fees of 4000 and 2500 plus one artist at 0
                        // give two rows and a sum of 6500.
                        if (entry.fee > 0) {
                            output.println(String.format("%s;%s;%s",
                                    entry.artist.getName(),
                                    TextUtil.format(entry.fee, 0, false),
                                    entry.artist.getNote()));
                            total += entry.fee;
                        }
                    }
                    // The total row puts the sum in the second column, the same column as each
                    // artist's amount.
                    output.println(String.format("Sum honorarer;%s", TextUtil.format(total, 0, false)));
                    output.close();
                    // The file stays until the JVM exits, so the application opened by
                    // Util.openFile can still read it.
                    tmpFile.deleteOnExit();
                    Util.openFile(tmpFile.getPath());
                }
                catch (Exception e1) {
                    ExceptionHandler.handle(e1);
                }
            }
        }, true);
    }

    public void cleanup()
    {
        ProjectSelectionManager.getInstance().removeProjectListener(this);
    }

    /**
     * Keeps the enabled state in step with whether a project is open, since the task reads the
     * current Ordre from ProjectSelectionManager.
     */
    public void projectChanged(Ordre ordre)
    {
        setEnabled(ordre != null);
    }
}
