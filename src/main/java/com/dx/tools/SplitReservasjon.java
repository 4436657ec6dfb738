/*
 * Splits seat reservations in hall 6 wherever a reservation's seat span runs over a gap in the
 * show's seat plan. handle reloads every reservation row for the hall and uses getSplit to find
 * the first gap inside each span. It then cuts the row at the gap and inserts a new row for the
 * remaining seats, starting at the next seat that getNextSeat finds. Both helpers read the plan
 * row through getSal, which caches plans per hall, date and time. Passes repeat until one pass
 * finds nothing to split.
 */
package com.dx.tools;

import com.dx.common.Key;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class SplitReservasjon implements Handler {

    /**
     * Static, so every instance shares it. A plan is stored only after a lookup succeeds, so a
     * show with no plan is queried again each time.
     */
    private static HashMap<Key, DefaultDataObject> salForPlan = new HashMap<Key, DefaultDataObject>();
    private long maxID = 240713;

    public static void main(String[] args) throws Exception {
    }

    @Override
    public String getSqlString(DefaultDataObject object) {
        return null;
    }

    /**
     * Returns the 1-based position of the first space inside the reservation's span [SETE, SETE +
     * ANT_RES) in the plan row, or -1 when the span has no gap. Throws when the show has no plan
     * in hall 6.
     */
    public int getSplit(DefaultDataObject object) throws DatabaseException {
        Date dato = (Date) object.getValue("DATO");
        // KL comes back as a java.sql.Time and is rewrapped as a Timestamp with the same millis,
        // so the plan query and the cache key both get a Timestamp.
        Date kl = new Timestamp(((Time) object.getValue("KL")).getTime());

        DefaultDataObject sal = getSal(6, dato, kl);
        if (sal == null) {
            throw new DatabaseException(String.format("Finner ikke sal for %s %s", dato.toString(), kl.toString()));
        }

        int rad = (Integer) object.getValue("RAD");
        int sete = (Integer) object.getValue("SETE");

        // A zero row or seat means the reservation has no placed seat. This check runs after the
        // plan lookup, so a missing plan still throws first.
        if (sete == 0 || rad == 0) {
            return -1;
        }

        // Each plan row is the string in column RADEN$<rad>, and character n-1 stands for seat
        // position n, which is why the loop reads charAt(i - 1).
        String raden = (String) sal.getValue("RADEN$" + rad);
        if (raden.length() == 0) {
            throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, 6, dato.toString(), kl.toString()));
        }

        int theSeatNumber = 0;
        int antall = ((Number) object.getValue("ANT_RES")).intValue();

        // Example: SETE=5, ANT_RES=4, and positions 5..8 read "XX X". The loop tests i=5, 6 and 7,
        // and at i=7 it finds a space, so it returns 7.
        for (int i = sete; i < sete + antall; i++) {
            if (raden.charAt(i - 1) == ' ') {
                System.out.println(String.format("Split for %d %d %d (%s)", rad, sete, antall, dato.toString()));
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first non-space position after sete that still lies inside the original span
     * [SETE, SETE + ANT_RES), or -1 if there is none. In the example above, starting from 7 it
     * tests i=8 and returns 8.
     */
    private int getNextSeat(DefaultDataObject object, int sete) throws DatabaseException {
        Date dato = (Date) object.getValue("DATO");
        Date kl = new Timestamp(((Time) object.getValue("KL")).getTime());

        DefaultDataObject sal = getSal(6, dato, kl);
        if (sal == null) {
            System.out.println(String.format("Finner ikke sal for %s %s", dato.toString(), kl.toString()));
            // A missing plan ends the whole process here rather than throwing.
            System.exit(1);
        }

        Object rad = object.getValue("RAD");

        String raden = (String) sal.getValue("RADEN$" + rad);
        if (raden.length() == 0) {
            throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, 6, dato.toString(), kl.toString()));
        }

        int theSeatNumber = 0;
        int antall = ((Number) object.getValue("ANT_RES")).intValue();
        int start = (Integer) object.getValue("SETE");
        for (int i = sete + 1; i < start + antall; i++) {
            if (raden.charAt(i - 1) != ' ') {
                return i;
            }
        }

        return -1;
    }


    /**
     * Looks up the seat plan for one show, querying xforpl only on a cache miss and keeping the
     * first returned row.
     */
    private static DefaultDataObject getSal(int salNr, Date dato, Date kl) throws DatabaseException {
        Key key = new Key(salNr, dato, kl);
        DefaultDataObject sal = salForPlan.get(key);
        if (sal == null) {
            List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class, "select * from xforpl where sal = ? and dato = ? and kl = ?", salNr, dato, kl);
            try {
                sal = list.get(0);
                salForPlan.put(key, sal);
            } catch (Exception e) {
                return null;
            }
        }
        return sal;
    }

    @Override
    public void initialize(Element element) {
    }

    @Override
    public void handle(DefaultDataObject obj) throws DatabaseException {
        boolean stillSplitt = true;

        // A pass that splits anything triggers a further full pass, because the inserted remainder
        // can itself span another gap.
        while (stillSplitt) {
            System.out.println("Doing it");
            stillSplitt = false;

            // Reloaded on each pass so the shortened originals and the newly inserted rows are
            // seen.
            List<DefaultDataObject> resDets = DataObject.load(DefaultDataObject.class, "select * from xresdet where sal = 6 order by dato");

            for (int i = 0; i < resDets.size(); i++) {
                DefaultDataObject object = resDets.get(i);
                int split = getSplit(object);
                if (split >= 0) {
                    stillSplitt = true;
                    int sete = (Integer) object.getValue("SETE");
                    int antall = ((Number) object.getValue("ANT_RES")).intValue();
                    // left seats stay on the original reservation and right move to the new one.
                    // With SETE=5, ANT_RES=4 and split=7 this gives left=2 and right=2.
                    int left = split - sete;
                    int right = antall - left;
                    int nextSete = getNextSeat(object, split);


                    // Shrinking ANT_RES to left makes the original span end just before the gap,
                    // so later passes no longer split it.
                    Database.execute("update xresdet set ANT_RES = ?, ANT_PL = ? where nr = ?", left, left, object.getValue("NR"));
                    // The new row's nr is the original's digits with "1" appended (240713 becomes
                    // 2407131). A result beyond the int range makes Integer.valueOf throw
                    // NumberFormatException. The start seat is 0 when getNextSeat finds none.
                    Database.execute(
                            "insert into xresdet (nr, kunde_id, dato, kl, sal, rad, sete, ant_pl, ant_hent, ant_res, dato_res, kl_res, hentefrist) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            Integer.valueOf(object.getValue("NR").toString() + "1"),
                            object.getValue("KUNDE_ID"),
                            object.getValue("DATO"),
                            object.getValue("KL"),
                            object.getValue("SAL"),
                            object.getValue("RAD"),
                            nextSete < 0 ? 0 : nextSete,
                            right, 0, right,
                            object.getValue("DATO_RES"),
                            object.getValue("KL_RES"),
                            object.getValue("HENTEFRIST")
                    );

                    System.out.println(
                        String.format("--- Splitter, opprinnelig %d plasser. Splittes i %d + %d. Neste reservasjon starter på %d", antall, left, right, nextSete));
                }
            }
        }
    }
}
