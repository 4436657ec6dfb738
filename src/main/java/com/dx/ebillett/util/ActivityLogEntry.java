/*
 * Read-only row of the aktivitets_log table, filled column by column in loadData. Equality and
 * hash code depend only on id, so two loads of the same row compare equal in lists. isChanged
 * always reports false and update does nothing, so an entry is never treated as modified.
 */
package com.dx.ebillett.util;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ActivityLogEntry extends DataObject {
	
	private long id;
	private String user;
	private Date time;
	private String description;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		user = result.getString("bruker");
		time = result.getTimestamp("tidspunkt");
		description = result.getString("beskrivelse");
	}
	
	public String getUser()
	{
		return user;
	}
	
	public Date getTime()
	{
		return time;
	}
	
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {
		
	}
	
	 @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityLogEntry that = (ActivityLogEntry) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
