/*
 * Groups the persons of one fixed partner into sets of likely duplicates and prints each set that
 * has more than one member to standard output. Persons are checked in load order, and each one
 * joins the first existing Entry that holds a member with the same birth year and whose first and
 * last names each contain one another, ignoring case. When no Entry matches, the person starts a
 * new Entry. main sets the application values, initializes EBConnect, shows a frame and calls
 * doit, which runs the scan inside a RunnableDialog. The entries list and the shared calendar are
 * instance state used by that task.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.Person;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.EBConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Finner duplikater
 */
public class FindDuplicates extends JPanel
{
    /**
     * Groups built by doit; the list is never cleared, so a second call to doit would add to the
     * groups from the first call.
     */
    private ArrayList<Entry> entries = new ArrayList<Entry>();
    /**
     * A single calendar reused by every Entry to extract birth years; it is only touched inside
     * the one running task.
     */
    private GregorianCalendar cal = new GregorianCalendar();

    public FindDuplicates()
    {
    }

    public static void main(String[] args)
    {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("FindDuplicates"));
        EBConnect.initialize();
        FindDuplicates findDuplicates = new FindDuplicates();
        JFrame frame = GuiUtil.createFrame(findDuplicates, 400, 300);
        GuiUtil.setMainFrame(frame);
        findDuplicates.doit();
    }

    public void doit()
    {
        new RunnableDialog(GuiUtil.getMainFrame(this), "Sjekker", "Sjekker", new RunnableTask()
                {


                    public void run()
                    {
                        try
                        {
                            // The partner id is a literal here, not the connected partner.
                            List<Person> persons = DataObject.load(Person.class, "select * from person where partner_id = 1066");
                            for (int i = 0; i < persons.size(); i++)
                            {
                                // The position shown is zero-based, for example "Sjekker 0 av 250"
                                // for the first person.
                                setMessage(String.format("Sjekker %d av %d", i, persons.size()));
                                Person person = persons.get(i);
                                boolean isDuplicate = false;
                                // The first matching group wins, and the search stops there, so a
                                // person never belongs to two groups.
                                for (int j = 0; j < entries.size(); j++)
                                {
                                    Entry entry = entries.get(j);
                                    if (entry.isDuplicate(person))
                                    {
                                        entry.add(person);
                                        isDuplicate = true;
                                        break;
                                    }
                                }
                                if (!isDuplicate)
                                {
                                    entries.add(new Entry(person));
                                }
                            }

                            // Only groups with more than one member are printed, one line per
                            // group.
                            for (int i = 0; i < entries.size(); i++)
                            {
                                Entry entry = entries.get(i);
                                if (entry.hasDuplicates())
                                {
                                    System.out.println(entry.toString());
                                }
                            }
                        }
                        catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                },
                true
        );
    }

    /**
     * One candidate group; the constructor adds the first member, so every Entry holds at least
     * one person.
     */
    private class Entry
    {
        private ArrayList<Person> duplicates = new ArrayList<Person>();

        private Entry(Person person)
        {
            duplicates.add(person);
        }

        public boolean hasDuplicates()
        {
            return duplicates.size() > 1;
        }

        public void add(Person person)
        {
            duplicates.add(person);
        }

        /**
         * A person with no birth date never matches. Members are compared in insertion order, and
         * reaching a member with no birth date returns false at once, so members after it are not
         * compared.
         */
        public boolean isDuplicate(Person person)
        {
            Date b1 = person.getBirth();
            if (b1 == null) return false;


            for (int i = 0; i < duplicates.size(); i++)
            {
                Person dupPerson = duplicates.get(i);
                Date b2 = dupPerson.getBirth();
                if (b2 == null) return false;

                // Only the year is compared, so birth dates in January and December of the same
                // year count as equal.
                cal.setTime(b1);
                int y1 = cal.get(Calendar.YEAR);
                cal.setTime(b2);
                int y2 = cal.get(Calendar.YEAR);
                if (y1 == y2)
                {
                    if (mayMatch(person.getFirstName(), dupPerson.getFirstName()))
                    {
                        if (mayMatch(person.getLastName(), dupPerson.getLastName()))
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Case-insensitive containment in either direction; the startsWith checks add nothing
         * beyond contains. For example, "anne" and "Marianne" match. An empty name matches any
         * non-null name, because every string contains "".
         */
        private boolean mayMatch(String a, String b)
        {
            if (a == null || b == null) return false;
            a = a.toLowerCase();
            b = b.toLowerCase();
            return a.startsWith(b) || b.startsWith(a) || a.contains(b) || b.contains(a);
        }

        /**
         * Joins member names with semicolons, with no trailing separator, giving lines such as
         * "A;B;C".
         */
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < duplicates.size(); i++)
            {
                Person person = duplicates.get(i);
                buf.append(String.format("%s", person.getName()));
                if (i < duplicates.size() - 1) buf.append(";");
            }
            return buf.toString();
        }
    }
}
