/*
 * Marks tickets as used from a text file given as the first argument; a second argument "debug"
 * prints the SQL instead of running it. For each line, the first 8 characters are the ticket id
 * and the text from index 20 must be exactly "1", so a line shorter than 20 characters throws. The
 * database is set up once before reading.
 */
package com.dx.ebillett;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Setup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class UpdateSoldTickets {
   public static void main(String[] args) throws IOException, SQLException, DatabaseException {
      if (args.length == 0) {
         System.out.println("Usage: UpdateSoldTidkets < file>");
         System.exit(1);
      }
      boolean debug = false;
      if (args.length == 2 && args[1].equals("debug"))
         debug = true;
      Setup.initialize();
      BufferedReader input = new BufferedReader(new InputStreamReader(new  FileInputStream(args[0])));
      for (String line = input.readLine(); line != null; line = input.readLine()) {
         long billettID = Long.valueOf(line.substring(0, 8));
         boolean used = line.substring(20).equals("1");
         // This string is only printed in debug mode; the real update binds the id as a parameter.
         String sql = "update ixshow_tickets set used = true where id = " + billettID;
         if (used) {
            if (debug )
            System.out.println(sql);
            else
            Database.execute("update ixshow_tickets set used = true where id = ?", Long.valueOf(billettID));
         }
      }
   }
}
