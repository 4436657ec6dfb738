/*
 * Prints, for hall 2, the number of seat positions in each non-empty row of the hall layout. The
 * layout is 3600 bytes from offset 500 of saldata, read as 60 rows of 60. A row's count is the
 * length of the row after trim, so spaces between seats are counted. Example: "  AB C  " gives 4,
 * where StolplanHandler would count 3.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class Test {

    public static void main(String[] args) throws Exception {
        Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://" + com.dx.common.Settings.getInstance().getValue("dx-db-host", "localhost") + ":3306/dx", "dx", "<DB_PASSWORD>");
        List<DefaultDataObject> load = DataObject.load(DefaultDataObject.class, "select saldata from xsalpl where salnr = 2");
        DefaultDataObject salDef = load.get(0);
        byte[] raden = new byte[3600];
        byte[] saldata = (byte[]) salDef.getValue("saldata");
        System.arraycopy(saldata, 500, raden, 0, 3600);
        for (int r = 0; r < 60; r++) {
            byte[] rad = new byte[60];
            System.arraycopy(raden, r * 60, rad, 0, 60);
            String strRad = new String(rad);
            int seats = strRad.trim().length();
            if (seats > 0) {
                System.out.println(String.format("Rad %d har %d seter", r + 1, seats));
            }
        }
        System.exit(0);
    }
}
