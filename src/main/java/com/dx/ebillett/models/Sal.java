/*
 * Record from the Sal table with a name, an antall value, a sal number and free-selection and
 * calendar-viewing flags, also usable as an activity tree node and a calendar activity. Until
 * create stores the id returned by its insert, id is -1, and equals and hashCode fall back to
 * object identity; after that both use id. isChanged and update cover all five data fields, while
 * save writes name, antall, the calendar flag and the sal number by id. The tree and calendar
 * methods expose only the name, and the dates and parent are always null.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Sal extends DataObject implements ActivityTreeNode, CalendarActivity {
    private long id = -1;
    private String name;
    private int antall;
    private boolean freeSelection;
    private boolean calendarViewing = false;
    private int salNumber;

    public Sal () {
        super();

    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public long getId () {
        return id;
    }

    public int getAntall () {
        return antall;
    }

    public void setAntall (int antall) {
        this.antall = antall;
    }

    public boolean isFreeSelection () {
        return freeSelection;
    }

    public void setFreeSelection (boolean freeSelection) {
        this.freeSelection = freeSelection;
    }

    public boolean isCalendarViewing () {
        return calendarViewing;
    }

    public void setCalendarViewing (boolean calendarViewing) {
        this.calendarViewing = calendarViewing;
    }

    @Override
    protected void loadData (ResultSet result) throws SQLException {
        id = result.getLong("id");
        name = result.getString("navn");
        antall = result.getInt("antall");
        freeSelection = result.getBoolean("fritt_setevalg");
        calendarViewing = result.getBoolean("kalender_visning");
        salNumber = result.getInt("sal_nummer");
    }

    @Override
    public boolean isChanged (DataObject object) {
        // Passes the other instance's values first and this one's second; the field order must
        // stay aligned in both arrays.
        return isChanged(
                new Object[] { ((Sal) object).name, ((Sal) object).antall, ((Sal) object).freeSelection,
                        ((Sal) object).calendarViewing, ((Sal) object).salNumber },
                new Object[] { name, antall, freeSelection, calendarViewing, salNumber });
    }

    @Override
    public void update (DataObject object) {
        name = ((Sal) object).name;
        antall = ((Sal) object).antall;
        freeSelection = ((Sal) object).freeSelection;
        calendarViewing = ((Sal) object).calendarViewing;
        salNumber = ((Sal) object).salNumber;
    }

    public int getSalNumber () {
        return salNumber;
    }

    public void setSalNumber (int salNumber) {
        this.salNumber = salNumber;
    }

    @Override
    public void create (Object ... args) throws DatabaseException {
        // There are three forms. No arguments inserts the current name, antall and calendar flag
        // for the connection's partner. Two arguments (a String name and a Partner) insert only
        // the name for that partner. Any other count takes args[0] as the name and uses the
        // connection's partner, so for example create("A") follows the last branch.
        if (args.length == 0) {
            id = Database.execute("insert into Sal (p_id, navn, antall, kalender_visning) values (?, ?, ?, ?)",
                    Connection.getInstance().getPartner().getPartnerID(), name, antall, calendarViewing);
        } else if (args.length == 2) {
            name = (String) args[0];
            long partnerID = ((Partner) args[1]).getPartnerID();

            id = Database.execute("insert into Sal (navn, p_id) values (?, ?)", args[0], partnerID);
        } else {
            name = (String) args[0];
            id = Database.execute("insert into Sal (navn, p_id) values (?, ?)", args[0],
                    Connection.getInstance().getPartner().getPartnerID());
        }
    }

    @Override
    public void delete () throws DatabaseException {
        Database.execute("delete from Sal where id = ?", id);
    }

    @Override
    public void save () throws DatabaseException {
        Database.execute("update Sal set navn = ?, antall = ?, kalender_visning = ?, sal_nummer = ? where id = ?",
                name, antall, calendarViewing, salNumber, id);
    }

    @Override
    public boolean equals (Object o) {
        // An unsaved Sal, whose id is still -1, equals only itself, so two new instances with the
        // same name stay distinct in sets.
        if (id < 0) {
            return this == o;
        }

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Sal sal = (Sal) o;

        if (id != sal.id)
            return false;

        return true;
    }

    @Override
    public int hashCode () {
        // Matches equals: an identity hash while unsaved, otherwise the id folded to an int, so id
        // 12 gives 12.
        if (id < 0) {
            return super.hashCode();
        }

        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString () {
        return name;
    }

    @Override
    public String getTreeName () {
        return name;
    }

    @Override
    public String getTreeIconName () {
        return "brick.png";
    }

    @Override
    public Date getStartDateTime () {
        // No dates are provided, so calendar and tree views get null for start and end.
        return null;
    }

    @Override
    public Date getEndDateTime () {
        return null;
    }

    @Override
    public void setParent (ActivityTreeNode iInputActivityTreeNode) {

    }

    @Override
    public ActivityTreeNode getParent () {
        return null;
    }

    @Override
    public Date getActivityStart () {
        return null;
    }

    @Override
    public Date getActivityEnd () {
        return null;
    }

    @Override
    public String getActivityDescription () {
        return name;
    }
}
