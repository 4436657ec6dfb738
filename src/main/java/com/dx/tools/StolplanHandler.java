/*
 * Marks one seat in a show's seat plan with a configured character. Each incoming record gives
 * hall, date, start time, a logical row and a seat number. getRad turns the logical row into a
 * physical plan row by skipping rows with no seats in the hall layout. getSal loads the show's
 * 60×60 plan from xforpl and splits it into RAD1..RAD60. The seat is the sete-th non-space cell,
 * counted left to right or right to left. handle writes the changed row straight to the database.
 * getSqlString instead rebuilds the whole 3600-byte plan and returns an update statement.
 * initialize must run first so that chr and rightToLeft are set.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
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

public class StolplanHandler implements Handler {

    /**
     * Character written into the chosen seat cell, taken from the param element's value attribute.
     */
    private char chr;
    /**
     * Per-show plan cache. Edits made by handle and getSqlString are stored back into these cached
     * rows, so later records for the same show build on earlier marks.
     */
    private HashMap<Key, DefaultDataObject> salForPlan = new HashMap<Key, DefaultDataObject>();
    /**
     * Per-hall map from physical row number (1..60) to the count of non-space cells in that row of
     * the hall layout.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> saler = new HashMap<Integer, HashMap<Integer, Integer>>();
    private static String rowColumns;
    private boolean rightToLeft = false;


    static {
        // Builds a comma-separated list RADH$1,...,RADH$60 once per class load.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 60; i++) {
            buf.append("RADH$" + (i + 1));
            if (i < 59) {
                buf.append(",");
            }
        }
        rowColumns = buf.toString();
    }


    @Override
    public String getSqlString(DefaultDataObject object) {
        // Same record fields as handle, but here the modified plan is returned as SQL text rather
        // than executed.
        int salNr = (Integer) object.getValue("SalNr");
        Date dato = (Date) object.getValue("Dato");
        Date kl = new Timestamp(((Time) object.getValue("StartKL")).getTime());

        try {
            Object oRadNr = object.getValue("RadNr");
            if (!(oRadNr instanceof Integer)) {
                return null;
            }
            Integer radNr = (Integer) oRadNr;
            if (radNr == 0) {
                return null;
            }


            int rad = getRad(salNr, radNr);
            int sete = (Integer) object.getValue("SeteNr");
            if (radNr > 0) {
                DefaultDataObject sal = getSal(salNr, dato, kl);
                if (sal != null) {
                    // getSal stores each row as exactly 60 bytes, which the copies below rely on.
                    byte[] raden = (byte[]) sal.getValue("RAD" + rad);
                    int index = -1;
                    int theSeatNumber = 0;

                    // The counter rises only on non-space cells and is checked after each step.
                    // The match is therefore the cell that brings the count to sete. A sete of 0
                    // matches the first cell examined.
                    if (rightToLeft) {
                        // Search right to left
                        for (int i = raden.length - 1; i >= 0; i--) {
                            if (raden[i] != ' ') {
                                theSeatNumber++;
                            }

                            if (theSeatNumber == sete) {
                                index = i;
                                break;
                            }
                        }
                    } else {
                        // Search left to right
                        for (int i = 0; i < raden.length; i++) {
                            if (raden[i] != ' ') {
                                theSeatNumber++;
                            }

                            if (theSeatNumber == sete) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // With index still -1, the arraycopy below throws and the catch passes the
                    // exception to ExceptionHandler.
                    if (index < 0) {
                        System.out.println("au");
                    }

                    byte newRaden[] = new byte[60];
                    System.arraycopy(raden, 0, newRaden, 0, index);
                    // The char is narrowed to its low 8 bits.
                    newRaden[index] = (byte) chr;
                    System.arraycopy(raden, index + 1, newRaden, index + 1, 60 - index - 1);
                    sal.setValue(String.format("RAD%d", rad), newRaden);
                    System.out.println(new String(newRaden));

                    // Join all rows into one hall layout
                    byte[] salRaden = new byte[60 * 60];
                    for (int i = 1; i <= 60; i++) {
                        byte[] theRad = (byte[]) sal.getValue(String.format("RAD%d", i));
                        System.arraycopy(theRad, 0, salRaden, (i - 1) * 60, 60);
                    }

                    // The plan is embedded as text in the statement rather than bound as a
                    // parameter.
                    return String.format("update xforpl set raden = '%s' where cladate(dato) = '%s' and clatime(kl) = '%s:00' and sal = %d", new String(salRaden), dato, TextUtil.formatTime(kl), salNr);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return null;
    }

    @Override
    public void initialize(Element element) {
        // Expects a child param element. value is required and its first character is used;
        // rightToLeft is optional and keeps false unless present and non-empty.
        Element param = element.element("param");
        chr = param.attributeValue("value").charAt(0);
        String attrRightToLeft = param.attributeValue("rightToLeft");
        if (attrRightToLeft != null && attrRightToLeft.length() > 0) {
            rightToLeft = Boolean.valueOf(attrRightToLeft);
        }
    }

    @Override
    public void handle(DefaultDataObject object) {
        // Record fields used are SalNr, Dato, StartKL, RadNr and SeteNr. A RadNr that is not an
        // Integer, or is 0, leaves the plan untouched.
        int salNr = (Integer) object.getValue("SalNr");
        Date dato = (Date) object.getValue("Dato");
        Date kl = new Timestamp(((Time) object.getValue("StartKL")).getTime());
        try {
            Object oRadNr = object.getValue("RadNr");
            if (!(oRadNr instanceof Integer)) {
                return;
            }
            Integer radNr = (Integer) oRadNr;
            if (radNr == null || radNr == 0) {
                return;
            }

            int rad = getRad(salNr, radNr);
            int sete = (Integer) object.getValue("SeteNr");
            if (radNr != null && radNr > 0) {
                DefaultDataObject sal = getSal(salNr, dato, kl);
                if (sal != null) {

                    // The bytes are decoded with the platform default charset here and encoded
                    // again with getBytes below.
                    String raden = new String((byte[]) sal.getValue(String.format("RAD%d", rad)));
                    if (raden.length() == 0) {
                        throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, salNr, dato.toString(), kl.toString()));
                    }

                    int index = -1;
                    int theSeatNumber = 0;

                    if (rightToLeft) {
                        // Search right to left
                        for (int i = raden.length() - 1; i >= 0; i--) {
                            if (raden.charAt(i) != ' ') {
                                theSeatNumber++;
                            }

                            if (theSeatNumber == sete) {
                                index = i;
                                break;
                            }
                        }
                    } else {
                        // Search left to right
                        for (int i = 0; i < raden.length(); i++) {
                            // Example: with row "  AB C" and sete=3, the count reaches 1 at 'A', 2
                            // at 'B' and 3 at 'C', so index=5.
                            if (raden.charAt(i) != ' ') {
                                theSeatNumber++;
                            }

                            if (theSeatNumber == sete) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // With index still -1, the substring below throws and the catch hands the
                    // exception to ExceptionHandler.
                    if (index < 0) {
                        System.out.println("au");
                    }

                    raden = String.format("%s%s%s", raden.substring(0, index), chr, raden.substring(index + 1));

                    // The cache is updated before the database write, so the cached plan holds the
                    // mark even if the update fails.
                    sal.setValue(String.format("RAD%d", rad), raden.getBytes());

                    // Only the one changed row column RADEN$<rad> is written, with all values
                    // bound as parameters.
                    Database.execute("update xforpl set RADEN$" + rad + " = ? where dato = ? and kl = ? and sal = ?", raden, dato, kl, salNr);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Maps a logical row number to a physical plan row by counting only rows that contain seats.
     * Example: if rows 1 and 2 are empty and row 3 has seats, row=1 returns 3. If no row matches,
     * row is returned unchanged.
     */
    private int getRad(Integer salNr, Integer row) throws DatabaseException {
        // Row number on the original salkart.
        int theRowNumber = 0;
        HashMap<Integer, Integer> sal = saler.get(salNr);
        if (sal == null) {
            // The seat layout is read from xsalpl for salNr and cached under salNr.
            List<DefaultDataObject> load = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", salNr);
            sal = new HashMap<Integer, Integer>();
            DefaultDataObject salDef = load.get(0);
            byte[] raden = new byte[3600];
            byte[] saldata = (byte[]) salDef.getValue("saldata");
            // The layout is 3600 bytes taken from offset 500 of saldata and read as 60 rows of 60
            // bytes; any non-space byte counts as a seat.
            System.arraycopy(saldata, 500, raden, 0, 3600);
            for (int r = 0; r < 60; r++) {
                byte[] rad = new byte[60];
                System.arraycopy(raden, r * 60, rad, 0, 60);

                // Add number of seats in this row to salMap
                int seats = 0;
                for (int i = 0; i < 60; i++) {
                    if (rad[i] != ' ') {
                        seats++;
                    }
                }
                sal.put(r + 1, seats);
            }
            saler.put(salNr, sal);
        }

        for (int i = 1; i <= 60; i++) {
            if (sal.get(i) > 0) {
                theRowNumber++;
            }

            if (row == theRowNumber) {
                return i;
            }
        }

        // Reached when fewer than row rows have seats.
        return row;
    }

    /**
     * Loads the plan column raden for one show, then stores each 60-byte slice as RAD1..RAD60 on
     * the same object before caching it. Any failure, including an empty result or a plan shorter
     * than 3600 bytes, returns null and leaves nothing cached.
     */
    private DefaultDataObject getSal(int salNr, Date dato, Date kl) throws DatabaseException {
        Key key = new Key(salNr, dato, kl);
        DefaultDataObject sal = salForPlan.get(key);
        if (sal == null) {
            List<DefaultDataObject> list = DataObject.load(
                new DBConnectionName("dx"),
                DefaultDataObject.class,
                String.format("select raden from xforpl where sal = ? and cladate(dato) = '%s' and clatime(kl) = '%s:00'", TextUtil.dbFormat(dato), TextUtil.formatTime(kl)),
                salNr);
            try {
                sal = list.get(0);
                byte[] raden = (byte[]) sal.getValue("raden");
                for (int r = 0; r < 60; r++) {
                    byte[] rad = new byte[60];
                    System.arraycopy(raden, r * 60, rad, 0, 60);
                    sal.setValue(String.format("RAD%d", r + 1), rad);
                }
                salForPlan.put(key, sal);
            } catch (Exception e) {
                return null;
            }
        }
        return sal;
    }

    /**
     * Cache key over hall number, date and start time. dato and kl must be non-null, since equals
     * and hashCode dereference both.
     */
    private class Key {

        int sal;
        Date dato;
        Date kl;


        private Key(int sal, Date dato, Date kl) {
            this.sal = sal;
            this.dato = dato;
            this.kl = kl;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }

            Key key = (Key) o;

            if (sal != key.sal) {
                return false;
            }
            if (!dato.equals(key.dato)) {
                return false;
            }
            if (!kl.equals(key.kl)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the three fields with the usual 31 multiplier, which is consistent with
            // equals.
            int result = sal;
            result = 31 * result + dato.hashCode();
            result = 31 * result + kl.hashCode();
            return result;
        }
    }
}
