/*
 * Sets up the MySQL database connection only when RemoteObjectRepository already has an instance,
 * that is, on the server side, with credentials read from Settings.
 */
package com.dx.net;

import com.dx.db.Database;
import com.dx.common.Settings;

public class EBConnect {

    public static void initialize() {
        System.out.println("Initializing database");
        if (RemoteObjectRepository.isOnServer()) {
            String url = String.format("jdbc:mysql://db-host.example:3306/ebillett?dontTrackOpenResources=false");
            Database.initialize("com.mysql.jdbc.Driver", url, Settings.getInstance().getValue("db-username"), Settings.getInstance().getValue("db-password"));
        }
    }

}
