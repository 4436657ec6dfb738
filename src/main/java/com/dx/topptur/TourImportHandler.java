/*
 * Imports a CSV of tour participants. The constructor looks up the two tour activities and the
 * show for a fixed frs_id, and DataImport then calls lineParsed for each row. Each row is matched
 * to an existing person by a name search narrowed by birth year and postal code. A match is linked
 * to the chosen activity and to the show's order as project. A row with no match is appended to a
 * CSV named after the show title.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TourImportHandler implements ImportHandler
{
    private long functionID = 286;
    private long frsID = 3333571;
    private String title;
    private long threeID;
    private long sevenID;
    private Date date;
    private long projectID;

    /**
     * Throws a RuntimeException unless exactly two activities and at least one ixshow row exist
     * for frsID; the first ixshow row supplies projectID and title.
     */
    public TourImportHandler() throws Exception
    {
        List<Activity> activityList = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ? order by navn", frsID);

        if(activityList.size() != 2)
            throw new RuntimeException("Finner ikke turer");

        ResultSet result = null;

        try
        {
            result = Database.query("select ordre_id, tittel from ixshow where frs_id = ?", frsID);

            if(!result.next())
                throw new RuntimeException("Finner ikke tur");

            projectID = result.getLong("ordre_id");
            title = result.getString("tittel");
        }
        finally
        {
            // Releases the result set even when the lookup throws.
            Database.release(result);
        }


        // Relies on name order: the first activity is used for tour 3 and the second for every
        // other tour number.
        threeID = activityList.get(0).getId();
        sevenID = activityList.get(1).getId();
        
        // The first activity's start time becomes both tid_fra and tid_til of every link written
        // by lineParsed.
        date = activityList.get(0).getStartDateTime();
    }

    /**
     * Always returns true, so one bad row never stops the import. Errors inside the try, including
     * a non-numeric TOUR, are shown in an error dialog and the row is skipped.
     */
    public boolean lineParsed(String line, Map<String, String> result)
    {
        String firstName = getValue(result, "FORNAVN");
        String lastName = getValue(result, "ETTERNAVN");
        String birthDate = result.get("FODSELSDATO");
        String strTour = result.get("TOUR");

        if(strTour.trim().length() == 0)
        {
            Logger.log(Logger.LogType.WARN, "Ingen tur registrert for %s %s", firstName, lastName);
            return true;
        }

        try
        {
            int tour = Integer.parseInt(strTour);
            String postalCode = result.get("POSTALCODE");

            // An empty FODSELSDATO is passed as null so the search drops the birth-year filter; a
            // non-empty value is compared with the four-digit year of fodselsdato.
            Person person = getPerson(firstName, lastName, postalCode, birthDate.length() > 0 ? birthDate : null);

            if(person == null)
            {
                // Opened in append mode, so unmatched rows from several runs accumulate in the
                // same file in the working directory.
                PrintStream printStream = new PrintStream(new FileOutputStream(title + ".csv", true));

                printStream.println(String.format("%s;%s;%s;%s;%d", firstName, lastName, birthDate, postalCode, tour));
                printStream.close();
            }
            else
            {
                // Tour 3 links to threeID; any other number, for example 5, links to sevenID.
                Database.execute("replace into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, ?, ?)", person.getId(), tour == 3 ? threeID : sevenID, functionID, date, date);
                Database.execute("replace into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), projectID);
            }
        }
        catch(Exception e)
        {
            GuiUtil.showError(e);
        }

        return true;
    }

    /**
     * Trimming means getPerson never sees a leading space in the first name, so its index > 0 test
     * only finds breaks between words.
     */
    private String getValue(Map<String, String> result, String key)
    {
        String str = result.get(key).trim();
        str = fixIt(str);

        return str;
    }

    private String fixIt(String s)
    {
        StringBuffer buf = new StringBuffer();

        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            // Unreadable characters become a LIKE wildcard
            if(c == 65533)
                buf.append('%');
            else
                buf.append(c);
        }

        return buf.toString();
    }

    /**
     * Tries a birth-year match first, then retries without the year. If that also finds nothing, a
     * multi-word first name is cut to its first word and the search repeats, so "Ole Martin"
     * becomes "Ole". With several hits it narrows by postal code, and if that empties the list it
     * also shortens the first name. If several hits remain, the first is returned. Each recursion
     * drops either the year or a word, so it ends.
     */
    private Person getPerson(String firstName, String lastName, String postalCode, String birthYear) throws DatabaseException
    {
        List<Person> personList;

        // Both names match as substrings through the surrounding % signs, plus any % inserted by
        // fixIt.
        if(birthYear != null)
            personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and date_format(fodselsdato, '%Y') = ?", "%" + firstName + "%", "%" + lastName + "%", birthYear);
        else
            personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ?", "%" + firstName + "%", "%" + lastName + "%");

        if(personList == null || personList.size() == 0)
        {
            if(birthYear != null)
                return getPerson(firstName, lastName, postalCode, null);
            else
            {
                int index = firstName.indexOf(" ");

                if(index > 0)
                {
                    firstName = firstName.substring(0, index);
                    return getPerson(firstName, lastName, postalCode, birthYear);
                }
                else
                {
                    return null;
                }
            }
        }

        if(personList.size() > 1)
        {
            if(birthYear != null)
                personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and postnr = ? and date_format(fodselsdato, '%Y') = ?", "%" + firstName + "%", "%" + lastName + "%", postalCode, birthYear);
            else
                personList = DataObject.load(Person.class, "select * from person where partner_id = 1066 and fornavn like ? and etternavn like ? and postnr = ?", "%" + firstName + "%", "%" + lastName + "%", postalCode);

            if(personList == null || personList.size() == 0)
            {
                int index = firstName.indexOf(" ");

                if(index > 0)
                {
                    firstName = firstName.substring(0, index);
                    return getPerson(firstName, lastName, postalCode, birthYear);
                }
                else
                {
                    return null;
                }
            }
        }

        return personList.get(0);
    }

    /**
     * Initializes the connection before the constructor queries the database.
     */
    public static void main(String[] args) throws Exception
    {
        EBConnect.initialize();

        JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);
        DataImport dataImport = new DataImport(frame, new TourImportHandler(), new ImportTemplate(TourImportHandler.class));
        dataImport.display();
    }
}
