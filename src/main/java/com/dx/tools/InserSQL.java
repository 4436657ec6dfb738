/*
 * Only initializes the database connection, using the dx-db-host setting with localhost as the
 * default, and then returns.
 */
package com.dx.tools;

import com.dx.db.Database;

public class InserSQL {
    public static void main(String[] args) {
        Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://" + com.dx.common.Settings.getInstance().getValue("dx-db-host", "localhost") + "/dx", "dx", "PASSWORD");
    }
}
