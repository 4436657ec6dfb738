/*
 * Extends a person record with its link to an artist, stored in the artist_person table: a Type
 * (fast unless set or loaded otherwise), the artist id and a project id. create inserts the link
 * row after the person is created. save writes type and project into that row after saving the
 * person. loadData expects a result that carries the artist_person columns as well as the person
 * columns.
 */
package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ArtistMember extends Person {

    public enum Type {fast, gjest, crew, management}

    private Type type = Type.fast;
    private long artistID;
    private long projectID;

    public ArtistMember() {
    }

    public ArtistMember(long artistID) {
        this.artistID = artistID;
    }

    protected void loadData(ResultSet result) throws SQLException {
        super.loadData(result);
        String strType = result.getString("type");
        // A null type column falls back to fast. Any other text must match a constant name
        // exactly, or valueOf throws IllegalArgumentException.
        type = strType != null ? Type.valueOf(strType) : Type.fast;
        artistID = result.getLong("artist_id");
        projectID = result.getLong("prosjekt_id");
    }

    public void save() throws DatabaseException {
        super.save();
        // artistID and the person id only select the row here; they are never changed by this
        // update.
        Database.execute("update artist_person set type = ?, prosjekt_id = ? where artist_id = ? and person_id = ?", type.toString(), projectID, artistID, id);
    }

    public void create(Object... args) throws DatabaseException {
        super.create(args);
        // Only the key pair is inserted here; type and project are written by save.
        Database.execute("insert into artist_person (artist_id, person_id) values (?,?)", artistID, id);
    }

    public boolean isChanged(DataObject object) {
        boolean changed = super.isChanged(object);
        if (changed) {
            return true;
        }
        ArtistMember that = (ArtistMember) object;
        // artistID takes no part in this comparison, and update below does not copy it either.
        return isChanged(new Object[]{type, projectID}, new Object[]{that.type, that.projectID});
    }

    public void update(DataObject object) {
        super.update(object);
        ArtistMember that = (ArtistMember) object;
        this.type = that.type;
        this.projectID = that.projectID;
    }

    public long getProjectID() {
        return projectID;
    }

    public void setProjectID(long projectID) {
        this.projectID = projectID;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getArtistID() {
        return artistID;
    }
}
