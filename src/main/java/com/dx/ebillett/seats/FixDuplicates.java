/*
 * Finds duplicate sold-seat rows for one hard-coded show. It loads every sete_salg row of that
 * show, keeps the first row of each group that SoldSeat's equals treats as the same, and puts the
 * later ones in the removal list. It prints both counts and builds a parenthesised list of the
 * removal IDs. EBConnect.initialize must run before the load.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.SoldSeat;
import com.dx.net.EBConnect;

import java.util.ArrayList;
import java.util.List;

public class FixDuplicates {
    public static void main(String[] args) throws DatabaseException {
        int showID = 3096097;
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";

        EBConnect.initialize();

        ArrayList<SoldSeat> keepers = new ArrayList();
        ArrayList<SoldSeat> remove = new ArrayList();
        List<SoldSeat> seats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", showID);
        for (int i = 0; i < seats.size(); i++) {
            SoldSeat soldSeat = seats.get(i);
            // contains compares each row with every kept row, so the pass is quadratic in the
            // number of rows.
            if (keepers.contains(soldSeat)) {
                remove.add(soldSeat);
            } else {
                keepers.add(soldSeat);
            }
        }

        System.out.printf("Keeping %d seats, removing %d seats for %d\n", keepers.size(), remove.size(), showID);

        // For removal IDs 5 and 9 the buffer becomes "(5,9)", with no comma after the last ID.
        StringBuffer buf = new StringBuffer("(");
        for (int i = 0; i < remove.size(); i++) {
            SoldSeat soldSeat = remove.get(i);
            buf.append(soldSeat.getId());
            if (i < remove.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");

        System.out.printf("Done..\n");
    }
}
