/*
 * Copies category mappings from a semicolon-separated file into two databases. Each line holds a
 * dx category id, a matching category id from the other system and a name. The id pair is always
 * inserted into the mapping table on the "iticket" connection. The name is added to xexprk on the
 * "dx" connection only when that id is not there yet.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class InsertKategorier {
    public static void main(String[] args) {
        String path = "d:\\konvertering\\finnsnes";

        String url = "jdbc:sybase:Tds:192.168.3.145:2647";
        // The last argument names the connection, and later calls select the connection by that
        // name.
        Database.initialize("com.sybase.jdbc3.jdbc.SybDriver", url, "dba", "SYBASE_PASSWORD", "iticket");

        Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://192.168.3.172:3306/dx", "dx", "PASSWORD", "dx");

        try {
            // Every line, including the first, is parsed as data, so the file must have no header
            // row.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(String.format("%s\\Billettkategorier.csv", path))));
            String line = reader.readLine();
            while(line != null) {
                CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                long dxKat = Long.valueOf(tokenizer.nextToken());
                long iticketKat = Long.valueOf(tokenizer.nextToken());
                String name = tokenizer.nextToken().trim();




                Database.execute("iticket", "insert into iticket_dx_billettkategori (iticket_kat, dx_kat) values (?, ?)", iticketKat, dxKat);

                // This existence check stops a repeated dx id from inserting a second text row.
                if(Database.count("dx", "select count(*) from xexprk where id = ?", dxKat) == 0) {
                    // Category text is limited to 29 characters
                    Database.execute("dx", "insert into xexprk (id, tekst) values (?, ?)", dxKat, name.substring(0, Math.min(name.length(), 29)));

                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DatabaseException e) {
            e.printStackTrace();
        }


        System.exit(0);
    }
}
