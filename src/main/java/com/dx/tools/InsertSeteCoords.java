/*
 * Loads seat coordinates from a fixed semicolon-separated file into ixsete. Every line must hold
 * four integers: row, seat, y and x, in that order. There is no header skipping, so a non-numeric
 * field throws and ends the run. Partner, hall and rotation are fixed literals in the insert.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class InsertSeteCoords {
    public static void main(String[] args) throws IOException, DatabaseException {
        String dbURL = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";


        EBConnect.initialize();

        FileInputStream file = new FileInputStream("c:\\tmp\\festiviteten-stolplan.csv");
        BufferedReader in = new BufferedReader(new InputStreamReader(file));
        String line = in.readLine();
        while (line != null) {
            StringTokenizer tokenizer = new StringTokenizer(line, ";");
            int rad = Integer.valueOf(tokenizer.nextToken());
            int sete = Integer.valueOf(tokenizer.nextToken());
            int y = Integer.valueOf(tokenizer.nextToken());
            // The file gives y before x, but the insert binds x before y to match its column list.
            int x = Integer.valueOf(tokenizer.nextToken());

            Database.execute("insert into ixsete (partner_id, sal_nr, rad, sete, x, y, rotasjon) values (200, 1, ?, ?, ?, ?, 0)", rad, sete, x, y);

            line = in.readLine();
        }

        System.exit(0);
    }
}
