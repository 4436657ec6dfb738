/*
 * Builds one ebillett_type setting per partner from today's and future shows, and prints each one
 * as a replace statement without executing it. A grouped query yields one row per partner and show
 * kind: K when std_filmnr is set and KU when it is null. Those rows are folded into one Entry per
 * partner, and the Entry's flags decide the value that is printed.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GenerateKonfigurasjon {
    public static void main(String[] args) throws DatabaseException {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
        EBConnect.initialize();

        HashMap<Long, Entry> map = new HashMap<Long, Entry>();

        List<DefaultDataObject> types = DataObject.load(DefaultDataObject.class, "select p_id, count(*), if(std_filmnr is null, 'KU', 'K') as type from ixshow where dato >= curdate() group by p_id, type");
        for (int i = 0; i < types.size(); i++) {
            DefaultDataObject type = types.get(i);

            String strType = type.getValue("type").toString();
            Long pid = (Long) type.getValue("p_id");

            Entry entry = map.get(pid);
            if(entry == null) {
                entry = new Entry(strType);
                map.put(pid, entry);
            }

            // A new Entry already recorded this type in its constructor, so calling update again
            // only sets the same flag a second time.
            entry.update(strType);
        }

        Set<Long> partnerIDs = map.keySet();
        Iterator<Long> iterator = partnerIDs.iterator();
        while (iterator.hasNext()) {
            Long partnerID = iterator.next();
            // HashMap key order is unspecified, so the statements print in no fixed order.
            String sql = String.format("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('ebillett_type', %d, '%s')", partnerID, map.get(partnerID).getType());
            System.out.println(sql);
        }


        System.exit(0);
    }

    /**
     * Holds per-partner flags recording which show kinds occur for that partner.
     */
    private static class Entry {
        boolean kultur = false;
        boolean kino = false;

        private Entry(String type) {
            update(type);
        }

        public void update(String type) {
            if(type.equals("K")) {
                kino = true;
            } else if(type.equals("KU")) {
                kultur = true;
            }
        }

        /**
         * Both kinds give B, only K gives K, and anything else gives KU. For example, a partner
         * with one K row and one KU row prints 'B'.
         */
        public String getType() {
            if(kino && kultur) {
                return "B";
            } else if(kino) {
                return "K";
            } else {
                return "KU";
            }
        }
    }

}
