/*
 * Copies event rows and their price rows through an ODBC connection. First, xforexp rows joined to
 * matching xforest rows are grouped by ID_FOREST. Then each xforest row matching the same filter
 * is inserted again with a new arr_nr and a fixed sal, and its grouped price rows are inserted
 * under that same number. Both queries use the same date and sal filter, so each copied event
 * finds its prices in the map built beforehand.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AalesundGenerateGalleri {
    public static void main(String[] args) throws Exception {
        Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:\u00e5lesund");
        Database.setCloseResultSet(false);
        // This is the first number given to a copy. It rises by one for each copied event, so the
        // copies get consecutive numbers in query order.
        long arr_nr = 42441;
        HashMap categories = new HashMap();
        List expriss = DataObject.load(DefaultDataObject.class, "select xforexp.* from xforest, xforexp where dato >= {d'2012-09-19'} and sal = 6 and xforest.arr_nr = xforexp.id_forest");
        for (int i = 0; i < expriss.size(); i++) {
            DefaultDataObject exp = (DefaultDataObject) expriss.get(i);
            // The map is raw-typed and keyed by whatever object the driver returns for ID_FOREST.
            // The later lookup by ARR_NR only matches when both columns come back as equal
            // objects.
            List exps = (List)categories.get(exp.getValue("ID_FOREST"));
            if (exps == null) {
                exps = new ArrayList();
                categories.put(exp.getValue("ID_FOREST"), exps);
            }
            exps.add(exp);
        }
        List forests = DataObject.load(DefaultDataObject.class, "select * from xforest where dato >= {d'2012-09-19'} and sal = 6");
        for (int i = 0; i < forests.size(); i++) {
            DefaultDataObject forest = (DefaultDataObject) forests.get(i);
            System.out.println("inserting " + forest.getValue("TITTEL"));
            Database.execute("insert into xforest (dato, kl, sal, tittel, ordre_nr, arr_nr, leietakernr, billettsalg, nummerert, kl_inn, kl_ut, ledig, ant_plasser, ba1, ba2, ba3, ba4, ba9, bp1, bp2, bp3, bp4, bp9, til_kl, vask_etter)  values (?, ?, 75, ?, ?, ?, ?, 1, 0, ?, ?, 100, 100, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    forest.getValue("DATO"), forest.getValue("KL"), forest.getValue("TITTEL"), forest.getValue("ORDRE_NR"), arr_nr, forest.getValue("LEIETAKERNR"), forest.getValue("KL_INN"), forest.getValue("KL_UT"),
                    forest.getValue("BA1"), forest.getValue("BA2"), forest.getValue("BA3"), forest.getValue("BA4"), forest.getValue("BA9"),
                    forest.getValue("BP1"), forest.getValue("BP2"), forest.getValue("BP3"), forest.getValue("BP4"), forest.getValue("BP9"),
                    forest.getValue("TIL_KL"), forest.getValue("VASK_ETTER"));
            // Price rows are inserted after their event row and before arr_nr is incremented, so
            // they carry the copy's number as id_forest. An event with no prices gets no price
            // rows.
            List exps = (List) categories.get(forest.getValue("ARR_NR"));
            if (exps != null) {
                for (int j = 0; j < exps.size(); j++) {
                    DefaultDataObject exp = (DefaultDataObject) exps.get(j);
                    Database.execute("insert into xforexp (id_forest, id_expris, pris) values (?, ?, ?)", arr_nr, exp.getValue("ID_EXPRIS"), exp.getValue("PRIS"));
                }
            }
            arr_nr += 1;
        }

        System.exit(0);
    }
}
