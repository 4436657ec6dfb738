/*
 * Data object for one `eb_kasse` row: an id, a name and a description. `create` inserts a row for
 * the current connection's partner and stores the value returned by `Database.execute` as the id.
 * `save` and `delete` then target that id. List rendering uses the raw name.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.ListRendererElement;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;

public class CashRegister extends DataObject implements ListRendererElement {

    private long id;
    private String name;
    private String description;

    /**
     * Used only by `getName` in place of an empty name.
     */
    private final static String emptyDisplayName = "<ikke navngitt>";

    public CashRegister() {
    }

    /**
     * The id stays 0 until `create` or `loadData` sets it.
     */
    public CashRegister(String name) {
        this.name = name;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        this.name = result.getString("navn");
        this.description = result.getString("beskrivelse");

    }

    /**
     * Returns true when the names differ; only the name is compared, and update copies only the
     * name.
     */
    @Override
    public boolean isChanged(DataObject object) {
        return !((CashRegister) object).name.equals(name);
    }

    @Override
    public void update(DataObject object) {
        name = ((CashRegister) object).name;
    }

    /**
     * The first argument becomes the name and the second the description; missing ones keep their
     * current values. For example, `create("Kasse 1")` leaves the description as it was.
     */
    @Override
    public void create(Object... args) throws DatabaseException {
        if (args != null && args.length > 0) name = (String) args[0];
        if (args != null && args.length > 1) description = (String) args[1];

        id = Database.execute("insert into eb_kasse (p_id, navn, beskrivelse) values (?,?, ?)", Connection.getInstance().getPartner().getPartnerID(), name, description);
    }

    @Override
    public void save() throws DatabaseException {
        // Writes both name and description, although `update` copies only the name.
        Database.execute("update eb_kasse set navn = ?, beskrivelse = ? where id = ?", name, description, id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from eb_kasse where id = ?", id);
    }

    public String getName() {
        // An empty name is shown as "<ikke navngitt>". `toString` and `getRendererText` return the
        // raw name, so an empty name appears blank in lists.
        return name.length() > 0 ? name : emptyDisplayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Equality needs the same exact class and id. Two unsaved registers both have id 0 and are
     * therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CashRegister that = (CashRegister) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getRendererText() {
        return name;
    }

    @Override
    public ImageIcon getRendererIcon() {
        return null;
    }
}
