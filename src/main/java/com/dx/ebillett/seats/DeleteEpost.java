/*
 * Command-line tool that sets up the connection, then reads email addresses from a fixed file, one
 * per line. For each address it runs a delete on kunde, limited to the fixed p_id, and exits when
 * the file ends.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeleteEpost {

    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Test"));
        EBConnect.initialize();
        FileInputStream fileInputStream = new FileInputStream("c:\\tmp\\epostadresser.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
        String line = reader.readLine();
        while (line != null) {
            String sql = "delete from kunde where p_id = 207 and epost = ?";
            System.out.println("Deleting " + line);
            // The line goes in as a bind parameter rather than being spliced into the SQL, so the
            // addresses need no escaping.
            Database.execute(sql, line);
            line = reader.readLine();
        }
        fileInputStream.close();
        System.exit(0);
    }

}
