/*
 * Fills the ixsete seat table for one fixed partner and hall in two passes. The first pass uses
 * the seats of one section, read through the connection set up by EBConnect. The second uses a
 * semicolon-separated CSV of row, seat, x and y.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BuenSal {
    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("BuenSal"));
        EBConnect.initialize();

        // r is the number in the seat group's name from its sixth character on, minus one. s folds
        // the seat number into 0..7, so seat numbers 1 and 9 both give 0. Rows come back ordered
        // by r, then s.
        List<DefaultDataObject> seats = DataObject.load(DefaultDataObject.class, "select cast(substring(Seatgroup.name, 6) as int) - 1 as r, ((Sete.number - 1) % 8) as s, Sete.x, Sete.y from Seksjon join Sete on Seksjon.id = Sete.seksjon_id join Seatgroup on Sete.group_id = Seatgroup.id where Seksjon.id = 165 order by r, s");
        for (int i = 0; i < seats.size(); i++) {
            DefaultDataObject seat = seats.get(i);
            System.out.println(i);
            // replace into overwrites any existing row with the same unique key, so a rerun
            // updates rows rather than duplicating them. The CSV pass runs second, so it wins on
            // conflicting keys.
            Database.execute("replace into ixsete(partner_id, sal_nr, rad, sete, x, y, rotasjon) values (202, 18, ?, ?, ?, ?, 0)", seat.getValue("r"), seat.getValue("s"), seat.getValue("x"), seat.getValue("y"));
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("c:\\tmp\\buen-stolplan.csv")));
        String line;
        // Every line must hold four integer fields; a blank or short line throws and stops the
        // import.
        for (line = reader.readLine(); line != null; line = reader.readLine()) {
            CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
            int row = Integer.valueOf(tokenizer.nextToken());
            int seat = Integer.valueOf(tokenizer.nextToken());
            int x = Integer.valueOf(tokenizer.nextToken());
            int y = Integer.valueOf(tokenizer.nextToken());
            Database.execute("replace into ixsete(partner_id, sal_nr, rad, sete, x, y, rotasjon) values (202, 18, ?, ?, ?, ?, 0)", row, seat, x, y);
        }
        System.exit(0);
    }

}
