package com.dx.tools;

import com.dx.db.Database;

public class InserSQL {
    public static void main(String[] args) {
        // Only sets up the database connection and does nothing else.
        Database.initialize("com.mysql.jdbc.Driver", "jdbc:mysql://192.168.3.170/dx", "dx", "PASSWORD");
    }
}
