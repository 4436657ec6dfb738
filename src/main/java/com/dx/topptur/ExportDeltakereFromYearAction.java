/*
 * Writes a semicolon-separated CSV with one row per person who took part in any registration show
 * of the current partner dated on or after the show picked in SelectYearDialog. actionPerformed
 * gets the show, then runs a RunnableDialog task that opens a save dialog, runs one grouped query
 * and writes a header plus one row per person. Each row holds contact data, the year of the
 * person's latest show, the count from the query and points from TopTourUtil.getPoints. Any
 * exception raised inside the task is passed to GuiUtil.showError.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportDeltakereFromYearAction extends GenericAction
{
    /**
     * Created on the first export and kept in the field, so later exports reuse the same chooser
     * and its current folder.
     */
    private JFileChooser fileChooser;
    /**
     * The three formats serve different columns: dateFormat for birth dates, timeFormat for any
     * Date passed through getValue, and yearFormat for the last-participation year.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private DateFormat yearFormat = new SimpleDateFormat("yyyy");

    public ExportDeltakereFromYearAction()
    {
        super("Deltakerliste fra \u00e5r - csv", "Eksporter deltakerliste fra \u00e5r X til csv");
    }

    public void actionPerformed(ActionEvent e)
    {
        SelectYearDialog setupDialog = new SelectYearDialog();
        final Show show = setupDialog.display();
        // A null show means nothing is exported and no dialog opens.
        if (show != null)
        {
            new RunnableDialog(GuiUtil.getMainFrame(), "Eksporterer", "Eksporterer data", new RunnableTask()
            {
                public void run()
                {
                    try
                    {
                        if (fileChooser == null)
                        {
                            fileChooser = new JFileChooser();
                            fileChooser.setFileFilter(new FileFilter()
                            {
                                public boolean accept(File f)
                                {
                                    // The suffix test here is case-sensitive, so a file named
                                    // "list.CSV" is not listed by this filter, although the name
                                    // check after selection lower-cases.
                                    return f.isDirectory() || f.getName().endsWith(".csv");
                                }

                                public String getDescription()
                                {
                                    return "CSV-filer (.csv)";
                                }
                            });
                        }
                        if (fileChooser.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION)
                        {
                            File file = fileChooser.getSelectedFile();
                            // The suffix is added only when it is missing in any letter case:
                            // "liste" becomes "liste.csv", while "liste.CSV" is kept unchanged.
                            if (!file.getName().toLowerCase().endsWith(".csv")) file = new File(file.getPath() + ".csv");
                            PrintStream output = new PrintStream(new FileOutputStream(file));
                            // Twelve header columns, in the same order as the twelve placeholders
                            // in the row format below.
                            output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;F\u00f8dselsdato;Telefon;Epost;Siste deltakelse;Deltakelser;Poeng");
                            // Joins ixshow to aktivitet on frs_id, then through aktivitet_person
                            // to person, keeping registration shows of this partner from the
                            // chosen show's date onward. Grouping by person.id makes dato the
                            // latest show date and antall the number of joined rows for that
                            // person. For example, two activity rows in qualifying shows give
                            // antall 2.
                            List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class, "select max(ixshow.dato) as dato, count(*) as antall, person.* from person, aktivitet_person, aktivitet, ixshow\n" +
                                            "where ixshow.dato >= ? and ixshow.registrering is true\n" +
                                            "and ixshow.p_id = ?\n" +
                                            "and ixshow.frs_id = aktivitet.frs_id\n" +
                                            "and aktivitet.id = aktivitet_person.aktivitet_id\n" +
                                            "and aktivitet_person.person_id = person.id\n" +
                                            "group by person.id\n" +
                                            "order by person.fornavn, person.etternavn", show.getDato(),
                                    Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
                            for (int i = 0; i < deltakere.size(); i++)
                            {
                                DefaultDataObject dataObject = deltakere.get(i);
                                Object tlf = dataObject.getValue("mobil");
                                // The mobile number is preferred, and telefon is used only when
                                // mobil is null or an empty string.
                                if (tlf == null || tlf.toString().length() == 0) tlf = dataObject.getValue("telefon");
                                Object epost = dataObject.getValue("epost");

                                Object birth = dataObject.getValue("fodselsdato");

                                // The counter shown is zero-based, so the first person appears as
                                // "nr 0".
                                setMessage(String.format("Eksporter person nr %d", i));
                                // antall arrives as some Number type from the query and is
                                // narrowed to int; it fills the Deltakelser column.
                                int years = ((Number)dataObject.getValue("antall")).intValue();
                                // One points lookup per exported person, keyed by the person's id
                                // column.
                                ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("id")).longValue());
                                output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                                        getValue(dataObject.getValue("fornavn")),
                                        getValue(dataObject.getValue("etternavn")),
                                        getValue(dataObject.getValue("adresse1")),
                                        getValue(dataObject.getValue("adresse2")),
                                        getValue(dataObject.getValue("postnr")),
                                        getValue(dataObject.getValue("poststed")),
                                        !(birth instanceof Date) ? "" : dateFormat.format(birth),
                                        getValue(tlf),
                                        getValue(epost),
                                        yearFormat.format(dataObject.getValue("dato")),
                                        years,
                                        TextUtil.format(result.getPoints(), 1)));
                            }
                            output.close();
                        }
                    }
                    catch (Exception e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    /**
     * Turns a cell into text: Date values become a short time string, null becomes "", and
     * anything else uses toString.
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
     * Standalone check that parses a date with TextUtil.parseDate and prints it in the locale's
     * short date style; the export action does not call it.
     */
    public static void main(String[] args)
    {
        Date date = TextUtil.parseDate("01.01.1924");
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        System.out.println(df.format(date));
    }
}
