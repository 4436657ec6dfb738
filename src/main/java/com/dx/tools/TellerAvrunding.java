/*
 * Sums the totam field of matching ebreceipt rows in two ways and compares the results. One total
 * is 1.25% of the grand sum, the other is the sum of 1.25% of each row. No rounding is applied per
 * row, so the printed difference reflects only floating-point error between the two orders.
 * Progress is printed at most once a second while summing.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

public class TellerAvrunding {

    public static void main(String[] args) {
        // The application values must be set before EBConnect.initialize, which sets up the
        // connection that DataObject.load then uses.
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("TellerAvrunding"));
        EBConnect.initialize();
        try {
            System.out.println("Loading...");
            List<DefaultDataObject> load = DataObject.load(DefaultDataObject.class, "select totam from ebreceipt where dato >= 20130101 and dato <= 20131231 and t_status = 23");

            System.out.println(String.format("Loaded %d records", load.size()));

            double totam = 0d;
            double trukket = 0d;

            long lastUpdate = System.currentTimeMillis();

            for (int i = 0; i < load.size(); i++) {
                DefaultDataObject dataObject = load.get(i);
                // The value is parsed from its string form, so any numeric column type works.
                Double dbTotam = Double.valueOf(dataObject.getValue("totam").toString());
                totam += dbTotam;
                trukket += dbTotam * 0.0125;

                long now = System.currentTimeMillis();
                if (now - lastUpdate >= 1000) {
                    System.out.println(String.format("Processed %d records", i + 1));
                    lastUpdate = now;
                }
            }

            double totTrukket = totam * 0.0125;

            System.out.println(String.format("Totam: %f, 1.25%% av totam = %f. Akumullert 1.25%% = %f. Differanse = %f", totam, totTrukket, trukket, totTrukket - trukket));
        } catch (DatabaseException e) {
            e.printStackTrace();
        }

        // Exits with status 0 even after a DatabaseException.
        System.exit(0);
    }

}
