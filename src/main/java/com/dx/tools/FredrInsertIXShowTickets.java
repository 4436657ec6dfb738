/*
 * Loads ticket rows for a fixed list of event numbers and groups every ticket not paid with "E" by
 * its teller value. It then serializes the whole instance to a file with ObjectOutputStream. The
 * only state is map, which main fills once. Its outer key is the teller string, its inner key is a
 * code built from teller and seat, and each value is the full ticket row.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class FredrInsertIXShowTickets implements Serializable {
    /**
     * Maps a teller string to a map from seat key to ticket row. A later ticket with the same
     * teller and seat key replaces the earlier one.
     */
    HashMap<String, HashMap<String, DefaultDataObject>> map;

    public FredrInsertIXShowTickets() {
        map = new HashMap<String, HashMap<String, DefaultDataObject>>();
    }

    public static void main(String[] args) {
        try {
            // Repeated numbers in this list do no harm, because an SQL IN list still matches each
            // row once.
            String arrNR = "10372,7447,7447,7448,7453,7453,7448,9509,10373,10374,10375";
            Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
            Database.setCloseResultSet(false);

            FredrInsertIXShowTickets insertIXShowTickets = new FredrInsertIXShowTickets();

            List<DefaultDataObject> tickets = DataObject.load(DefaultDataObject.class, String.format("select teller, sete, betalmed, annul_av, billkat, arr_nr, pris from xblogg where arr_nr in (%s)", arrNR));
            for (int i = 0; i < tickets.size(); i++) {
                DefaultDataObject ticket = tickets.get(i);
                if (!ticket.getValue("betalmed").equals("E")) {
                    String teller = ticket.getValue("teller").toString();
                    HashMap<String, DefaultDataObject> entryMap = insertIXShowTickets.map.get(teller);
                    if (entryMap == null) {
                        entryMap = new HashMap<String, DefaultDataObject>();
                        insertIXShowTickets.map.put(teller, entryMap);
                    }
                    int nbr = Integer.valueOf(teller);
                    // The seat key is the teller, then the teller modulo 9, then the seat padded
                    // to two digits. For example, teller 123 and seat 5 give 123, 6 and 05, so the
                    // key is "123605".
                    entryMap.put(String.format("%d%d%02d", nbr, nbr % 9, ((Number) ticket.getValue("sete")).intValue()), ticket);
                }
            }

            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream("c:\\tmp\\fredrikstad\\output.dat"));
            output.writeObject(insertIXShowTickets);
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs after success and after a caught failure alike, so the process ends with
            // status 0 either way.
            System.exit(0);
        }
    }
}
