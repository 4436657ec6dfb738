/*
 * Maps a row of the tilgang table to an object with an id, a name and a description. loadData
 * fills it from a ResultSet, and create, save and delete write it back through Database.execute.
 * create inserts a row for the current connection's partner and keeps the value execute returns as
 * the id; save and delete then address the row by that id. isChanged and update compare and copy
 * only name and description, while equals and hashCode rely on id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccessLevel extends DataObject {
    private long id;
    private String name;
    private String description;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        name = result.getString("navn");
        description = result.getString("beskrivelse");
    }


    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean isChanged(DataObject object) {
        // The cast assumes the other object is an AccessLevel; any other type throws
        // ClassCastException.
        AccessLevel that = (AccessLevel)object;
        return isChanged(new Object[]{
                name, description
        }, new Object[] {
                that.name, that.description
        });
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from tilgang where id = ?", id);
    }

    @Override
    public void save() throws DatabaseException {
        Database.execute("update tilgang set navn = ?, beskrivelse = ? where id = ?", name, description, id);
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // The partner comes from the connection singleton, not from this object, and the returned
        // value becomes id, which later save and delete calls depend on.
        id = Database.execute("insert into tilgang (navn, beskrivelse, partner_id) values (?, ?, ?)", name, description,
                Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
    public void update(DataObject object) {
        AccessLevel that = (AccessLevel)object;
        this.name = that.name;
        this.description = that.description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessLevel that = (AccessLevel) o;

        // Identity is the id alone, so two objects that were never loaded or created both hold 0
        // and compare equal.
        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, consistent with
        // equals using only id.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
