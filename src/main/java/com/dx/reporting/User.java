/*
 * Holds a user's name, partner and auth level, filled by loadData from the username, navn and
 * auth_level columns of a result row. isChanged and equals always return false, and update does
 * nothing.
 */
package com.dx.reporting;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class User extends DataObject{
    private String name;
    private String partner;
    private int auth;
    
    protected void loadData(ResultSet result) throws SQLException {
        this.name = result.getString("username");
        this.partner = result.getString("navn");
        this.auth = result.getInt("auth_level");
    }

    public boolean isChanged(DataObject dataObject) {
        return false;
    }

    public void update(DataObject dataObject) {
    }

    public boolean equals(Object object) {
        return false;
    }

    public String getName() {
        return name;
    }

    public String getPartner() {
        return partner;
    }

    public int getAuth() {
        return auth;
    }
    
}
