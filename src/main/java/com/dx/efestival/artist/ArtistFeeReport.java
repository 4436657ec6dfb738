/*
 * Builds a fee report for the artist currently selected in an artist table and opens it as a
 * semicolon-separated temporary file. The selection listener keeps the artist field pointing at
 * the model row behind the selection, and the project listener enables the action only while a
 * project (an Ordre) is open. When triggered, a RunnableDialog runs a task that writes the
 * artist's address header, then the agreed project fee, the artist's priced activities, and fees
 * earned by the artist's persons on other artists' activities, followed by a running sum. cleanup
 * detaches both listeners that the constructor registered.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ArtistFeeReport extends GenericAction implements ListSelectionListener, ProjectListener {

    /**
     * Set by valueChanged, null when nothing is selected, and read by the report task when it
     * runs.
     */
    private Artist artist;
    private SearchAndSortTable artistTable;
    private ArtistModel model;

    public ArtistFeeReport(SearchAndSortTable artistTable, ArtistModel model)
    {
        super("Rapport, artisthonorar", "Rapport for artisthonorar",
                ImageLoader.loadImageIcon("icons", "report_user.png"));
        this.artistTable = artistTable;
        this.model = model;

        artistTable.getSelectionModel().addListSelectionListener(this);
        ProjectSelectionManager.getInstance().addProjectListener(this);
        // The initial state mirrors whether a project is already open, and projectChanged keeps it
        // current afterwards.
        setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
    }

    public void actionPerformed(ActionEvent e)
    {
        new RunnableDialog(GuiUtil.getMainFrame(), "Genererer rapport", "Genererer rapport", new RunnableTask() {
            public void run()
            {
                try {
                    // The artist id goes into the temp-file prefix, so reports for different
                    // artists get distinct file names.
                    File tmpFile = File.createTempFile(String.format("artist-fee-%d", artist.getId()), ".csv");
                    PrintStream output = new PrintStream(new FileOutputStream(tmpFile));
                    output.println(String.format("Artisthonorar for %s", artist.getName()));
                    output.println(artist.getAdr1());
                    String adr2 = artist.getAdr2();
                    // The second address line is optional and is printed only when it has
                    // non-blank text, so the header gets no empty line.
                    if (adr2 != null && adr2.trim().length() > 0) {
                        output.println(adr2);
                    }
                    output.println(String.format("%s %s", artist.getPostalCode(), artist.getPost()));
                    output.println(artist.getNationality());
                    output.println();
                    // Accumulates every amount printed below; for example, an agreed fee of 5000,
                    // activities of 1500 and 500, and a 300 person fee give a Sum row of 7300.
                    float total = 0F;

                    // Load general fee
                    Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                    List<DefaultDataObject> data = DataObject.load(DefaultDataObject.class,
                            "select * from artist_prosjekt where artist_id = ? and prosjekt_id = ?",
                            new Long(artist.getId()), new Long(ordre.getOrdreID()));
                    // Only the first artist_prosjekt row for this artist and project is used, and
                    // its fee only when the honorar column is set.
                    if (data != null && data.size() > 0) {
                        DefaultDataObject artistProject = data.get(0);
                        if (artistProject.isSet("honorar")) {
                            Float honorar = (Float) artistProject.getValue("honorar");
                            // The empty fields put the amount in the fourth column, aligned with
                            // the date;location;name;amount rows that follow.
                            output.println(String.format("Avtalt honorar;;;%s",
                                    TextUtil.format(honorar.floatValue(), 0, false)));
                            total += honorar.floatValue();
                        }
                    }

                    // Load artist activities
                    List<Activity> activities = DataObject.load(Activity.class,
                            "select * from aktivitet where ordre_id = ? and artist_id = ? and pris > 0",
                            new Long(ordre.getOrdreID()), new Long(artist.getId()));
                    // The query already excludes activities without a positive price, so each
                    // printed row adds to the total.
                    for (int i = 0; i < activities.size(); i++) {
                        Activity activity = activities.get(i);
                        output.println(String.format("%s;%s;%s;%s", TextUtil.formatDateTime(activity.getStartDateTime()),
                                activity.getLokasjon(), activity.getNavn(),
                                TextUtil.format(activity.getPrice(), 0, false)));
                        total += activity.getPrice();
                    }

                    // Load fees extra persons for other artists with fee
                    List<DefaultDataObject> artistPersonFees = DataObject.load(DefaultDataObject.class,
                            "select aktivitet.*, aktivitet_person.honorar as aktivitet_honorar " +
                                    "from aktivitet " +
                                    "join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id " +
                                    "join artist_person on aktivitet_person.person_id = artist_person.person_id and aktivitet.artist_id != artist_person.artist_id " +
                                    "where ordre_id = ? and artist_person.artist_id = ? and pris > 0",
                            new Long(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()),
                            new Long(artist.getId()));
                    // Each row is an activity of another artist on which one of this artist's
                    // persons appears; the amount reported is that person's honorar from
                    // aktivitet_person, not the activity price.
                    for (int i = 0; i < artistPersonFees.size(); i++) {
                        DefaultDataObject activity = artistPersonFees.get(i);
                        Object feeValue = activity.getValue("aktivitet_honorar");
                        // This query does not filter on the person fee, so rows whose
                        // aktivitet_honorar is null are skipped before the cast to Number.
                        if (feeValue == null) {
                            continue;
                        }
                        float fee = ((Number) feeValue).floatValue();
                        output.println(String.format("%s;%s;%s;%s",
                                TextUtil.formatDateTime((Date) activity.getValue("tid_fra")),
                                activity.getValue("lokasjon"), activity.getValue("navn"),
                                TextUtil.format(fee, 0, false)));
                        total += fee;
                    }

                    // The Sum row uses the same four-column layout, with the total in the last
                    // column.
                    output.println(String.format("%s;;;%s", "Sum", TextUtil.format(total, 0, false)));

                    output.close();
                    // The file is removed only when the JVM exits, so it stays in place for the
                    // application opened by Util.openFile to read.
                    tmpFile.deleteOnExit();
                    Util.openFile(tmpFile.getPath());
                }
                catch (Exception e1) {
                    ExceptionHandler.handle(e1);
                }
            }
        }, true);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Events fired while the selection is still being adjusted are ignored, and the artist is
        // recomputed once the selection settles.
        if (!e.getValueIsAdjusting()) {
            artist = null;
            // The lowest selected row is used, so with a multi-row selection the report covers
            // only that one artist.
            int selectedRow = artistTable.getSelectionModel().getMinSelectionIndex();
            if (selectedRow >= 0) {
                // The view row goes through getOrigRow before model.get, since the table's
                // displayed order can differ from the model's.
                artist = model.get(artistTable.getOrigRow(selectedRow));
            }
        }
    }

    public void projectChanged(Ordre ordre)
    {
        setEnabled(ordre != null);
    }

    /**
     * Detaches the listeners added in the constructor, so neither the table nor the project
     * manager keeps calling this action.
     */
    public void cleanup()
    {
        artistTable.getSelectionModel().removeListSelectionListener(this);
        ProjectSelectionManager.getInstance().removeProjectListener(this);
    }
}
