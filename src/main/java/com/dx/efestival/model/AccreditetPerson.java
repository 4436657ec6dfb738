/*
 * Extends Person with accreditation data read from the same row: group name and id, two colour
 * codes, a description and whether the person is accredited at all. The accredited flag is derived
 * from whether the group id column is null. Change detection and update add only that flag to what
 * Person compares and copies, so group, colours and description are not part of either. toString
 * builds a display name from the inherited first and last names.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccreditetPerson extends Person {
    private String group;
    private String foreground;
    private String background;
    private String description;
    private boolean isAcredited;
    private long groupID;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        super.loadData(result);
        // getObject is used instead of getLong because getLong returns 0 for SQL NULL, which would
        // hide whether a group is set.
        isAcredited = result.getObject("akkreditering_gruppe_id") != null;
        group = result.getString("gruppe_navn");
        // The group id is read from a different column than the one that decides isAcredited, so
        // the two can disagree.
        groupID = result.getLong("group_id");
        foreground = result.getString("fargekode_forgrunn");
        background = result.getString("fargekode");
        description = result.getString("beskrivelse");
    }

    @Override
    public boolean isChanged(DataObject object) {
        AccreditetPerson that = (AccreditetPerson)object;
        // Group, colour and description differences are not counted; only the accredited flag is
        // added to Person's comparison.
        return super.isChanged(object) || this.isAcredited != that.isAcredited;
    }

    @Override
    public void update(DataObject object) {
        AccreditetPerson that = (AccreditetPerson)object;
        super.update(object);
        // Copies only the flag beyond what Person copies, matching what isChanged compares.
        this.isAcredited = that.isAcredited;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAcredited(boolean acredited) {
        isAcredited = acredited;
    }

    public boolean isAcredited() {
        return isAcredited;
    }

    public String getGroup() {
        return group;
    }

    public String getForeground() {
        return foreground;
    }

    public String getBackground() {
        return background;
    }

    @Override
    public String toString() {
        String lastName = this.getLastName();
        String firstName = this.getFirstName();
        // With last "Hansen" and first "Kari" the result is "Hansen, Kari"; with only a last name
        // it is that name; otherwise firstName is returned as is, which may be empty or null.
        if (firstName != null && firstName.length() > 0 &&
                lastName != null && lastName.length() > 0) {
            return String.format("%s, %s", lastName, firstName);
        }
        if (lastName != null && lastName.length() > 0) {
            return lastName;
        }
        return firstName;
    }

    public long getGroupID() {
        return groupID;
    }
}
