/*
 * Writes a semicolon-separated CSV of the participants in one show picked in SelectYearDialog.
 * After the user picks a target file, the task compares the show's date with a fixed cutoff parsed
 * by TextUtil. Later shows go to newReport, which is based on tickets and adds school, trip, start
 * and finish times and the ticket user. Earlier shows go to oldReport, which is based on
 * activities. Both reports share getValue, the date formats and the points lookup from
 * TopTourUtil.getPoints, and both report errors through GuiUtil.showError.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportStartersAction extends GenericAction
{
    /**
     * Created lazily inside the task and reused by later exports, so the chooser keeps its last
     * folder.
     */
    private JFileChooser fileChooser;
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private DateFormat yearFormat = new SimpleDateFormat("yyyy");

    public ExportStartersAction()
    {
        super("Deltakerliste - csv", "Eksporter deltakerliste til csv");
    }

    public void actionPerformed(ActionEvent e)
    {
        SelectYearDialog setupDialog = new SelectYearDialog();
        final Show show = setupDialog.display();
        if (show != null)
        {
            new RunnableDialog(GuiUtil.getMainFrame(), "Eksporterer", "Eksporterer deltakere", new RunnableTask()
            {
                public void run()
                {
                    if (fileChooser == null)
                    {
                        fileChooser = new JFileChooser();
                        fileChooser.setFileFilter(new Filter());
                    }
                    if (fileChooser.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION)
                    {
                        File file = fileChooser.getSelectedFile();
                        // Adds ".csv" only when the chosen name lacks it in any letter case.
                        if (!file.getName().toLowerCase().endsWith(".csv")) file = new File(file.getPath() + ".csv");
                        try
                        {
                            // after() is strict, so a show dated exactly on the cutoff date is
                            // written by oldReport.
                            if (show.getDato().after(TextUtil.parseDate("01.01.2010")))
                                newReport(file, show, getDialog());
                            else
                                oldReport(file, show, getDialog());
                        }
                        catch (Exception e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Builds the activity-based report. It selects registration shows whose frs_id equals the show
     * id for this partner, then groups by person so each person gets one row, ordered by first and
     * last name. The Deltakelser column comes from ContestantResult.getYears, not from the antall
     * column of the query.
     */
    private void oldReport(File file, Show show, RunnableDialog dialog) throws FileNotFoundException, DatabaseException
    {
        PrintStream output = new PrintStream(new FileOutputStream(file));
        // Eleven header columns, matching the eleven placeholders of the row format below.
        output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;F\u00f8dselsdato;Telefon;Epost;Deltakelser;Poeng");
        List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class, "select ixshow.dato, count(*) as antall, person.* from person, aktivitet_person, aktivitet, ixshow\n" +
                "where ixshow.frs_id = ? and ixshow.registrering is true\n" +
                "and ixshow.p_id = ?\n" +
                "and ixshow.frs_id = aktivitet.frs_id\n" +
                "and aktivitet.id = aktivitet_person.aktivitet_id\n" +
                "and aktivitet_person.person_id = person.id\n" +
                "group by person.id\n" +
                "order by person.fornavn, person.etternavn, ixshow.dato desc", show.getShowID(),
                Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        for (int i = 0; i < deltakere.size(); i++)
        {
            DefaultDataObject dataObject = deltakere.get(i);
            Object tlf = dataObject.getValue("mobil");
            // Phone fallback: telefon replaces mobil only when mobil is null or empty.
            if (tlf == null || tlf.toString().length() == 0) tlf = dataObject.getValue("telefon");
            Object epost = dataObject.getValue("epost");

            Object birth = dataObject.getValue("fodselsdato");

            // Progress text uses the zero-based row index.
            dialog.setMessage(String.format("Eksporter person nr %d", i));
            // Each row triggers its own points lookup by person id.
            ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("id")).longValue());
            output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                    getValue(dataObject.getValue("fornavn")),
                    getValue(dataObject.getValue("etternavn")),
                    getValue(dataObject.getValue("adresse1")),
                    getValue(dataObject.getValue("adresse2")),
                    getValue(dataObject.getValue("postnr")),
                    getValue(dataObject.getValue("poststed")),
                    !(birth instanceof Date) ? "" : dateFormat.format(birth),
                    getValue(tlf),
                    getValue(epost),
                    result.getYears(),
                    TextUtil.format(result.getPoints(), 1)));
        }
        output.close();
    }

    /**
     * Builds the ticket-based report in two passes. First it maps person_id to that person's
     * activity row for this show. Then it loads one row per ticket of the show for persons of this
     * partner, ordered by etternavn. A person with two tickets therefore appears twice.
     */
    private void newReport(File file, Show show, RunnableDialog dialog) throws DatabaseException, FileNotFoundException
    {
        HashMap<Integer, DefaultDataObject> deltakelseMap = new HashMap<>();
        Long showID = show.getShowID();
        // Reads activity name, from and to times and person id for every activity participation
        // whose activity belongs to this show.
        List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select aktivitet.navn, aktivitet_person.tid_fra, aktivitet_person.tid_til, aktivitet_person.person_id from aktivitet, aktivitet_person where aktivitet.frs_id = ? and aktivitet.id = aktivitet_person.aktivitet_id", showID);
        for (int i = 0; i < list.size(); i++)
        {
            DefaultDataObject object = list.get(i);
            // person_id must come back as an Integer or the cast fails. When a person has several
            // activity rows, each put replaces the previous one, so the map keeps the last row
            // loaded.
            deltakelseMap.put((Integer)object.getValue("person_id"), object);
        }

        PrintStream output = new PrintStream(new FileOutputStream(file));
        // Sixteen header columns, in the order of the sixteen placeholders below.
        output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;F\u00f8dselsdato;Telefon;Epost;Skole;Tur;Startet;M\u00e5l;Fra;Deltakelser;Poeng");
        // The left joins keep tickets that have no supplier, alias or using user; those columns
        // are then null and become empty fields through getValue.
        List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class,
                "select ixshow_tickets.id, person.id as person_id, ixshow_tickets.used_date_time, ixusers.username, leverandor.navn as lev_navn, leverandor_alias.alias, person.* from person, ixshow_tickets " +
                        "left join leverandor on ixshow_tickets.leverandor_id = leverandor.id " +
                        "left join leverandor_alias on ixshow_tickets.alias_id = leverandor_alias.id " +
                        "left join ixusers on used_by = ixusers.user_id where person.partner_id = ? and ixshow_tickets.show_id = ? " +
                        " and person.id = ixshow_tickets.person_id order by etternavn",
                Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), showID);
        for (int i = 0; i < deltakere.size(); i++)
        {
            DefaultDataObject dataObject = deltakere.get(i);
            Object tlf = dataObject.getValue("mobil");
            if (tlf == null || tlf.toString().length() == 0) tlf = dataObject.getValue("telefon");
            // Phone fallback chain: mobil, then telefon, then deltaker_telefon, and each step
            // replaces only a null or empty value.
            if (tlf == null || tlf.toString().length() == 0) tlf = dataObject.getValue("deltaker_telefon");
            Object skole = dataObject.getValue("lev_navn");
            // School is the supplier name, or the alias when the supplier is null; an empty
            // supplier name is kept as it is.
            if (skole == null) skole = dataObject.getValue("alias");
            Object epost = dataObject.getValue("epost");
            // Only a null epost falls back to deltaker_epost; an empty string is written as it is.
            if (epost == null) epost = dataObject.getValue("deltaker_epost");
            Object birth = dataObject.getValue("fodselsdato");
            // The key here is whatever getValue returns for person_id. It finds a map entry only
            // if that value equals the Integer key, so a Long of the same number would give null.
            // A null result leaves the Tur and Mål fields empty.
            DefaultDataObject deltakelse = deltakelseMap.get(dataObject.getValue("person_id"));

            dialog.setMessage(String.format("Eksporter person nr %d", i));
            ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("person_id")).longValue());
            output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                    getValue(dataObject.getValue("fornavn")),
                    getValue(dataObject.getValue("etternavn")),
                    getValue(dataObject.getValue("adresse1")),
                    getValue(dataObject.getValue("adresse2")),
                    getValue(dataObject.getValue("postnr")),
                    getValue(dataObject.getValue("poststed")),
                    !(birth instanceof Date) ? "" : dateFormat.format(birth),
                    getValue(tlf),
                    getValue(epost),
                    getValue(skole),
                    deltakelse == null ? "" : getValue(deltakelse.getValue("navn")),
                    getValue(dataObject.getValue("used_date_time")),
                    deltakelse == null ? "" : getValue(deltakelse.getValue("tid_til")),
                    getValue(dataObject.getValue("username")),
                    result.getYears(),
                    TextUtil.format(result.getPoints(), 1)));
        }
        output.close();
    }

    /**
     * Converts a cell to text: a Date becomes a short time, null becomes "", and any other value
     * uses toString.
     */
    private String getValue(Object value)
    {
        if (value instanceof Date)
        {
            return timeFormat.format((Date)value);
        }
        return value != null ? value.toString() : "";
    }

    /**
     * File filter for the save dialog; the suffix check is case-sensitive, so only names ending in
     * lower-case ".csv" are listed besides folders.
     */
    private class Filter extends FileFilter
    {
        public boolean accept(File f)
        {
            return f.isDirectory() || f.getName().endsWith(".csv");
        }

        public String getDescription()
        {
            return "CSV-filer (.csv)";
        }
    }
}
