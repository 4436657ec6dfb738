/*
 * Maps a row of the team table to an editable team with a name, a description and a leader id.
 * When the loading query joins in fornavn and etternavn columns, it also builds a display name for
 * the leader. create inserts an empty team for the current partner, and save writes name,
 * description and leader back by id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Team extends DataObject {
	private long id;
	private String name;
	private String description;

	/**
	 * Stays empty when the row lacks the name columns or both of them are null.
	 */
	private String teamLeader = "";
	private long teamleaderID;	
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		description = result.getString("beskrivelse");
		// getLong reads a NULL leader id as 0.
		teamleaderID = result.getLong("teamleder_id");
		
		// Without the joined name columns the lookup throws, and the leader name keeps its current
		// value. When only one part is non-null, that part is used alone, so a first name with a
		// null last name gives just the first name.
		try {
			String fornavn = result.getString("fornavn");
			String ettrnavn = result.getString("etternavn");
			if (fornavn != null && ettrnavn != null) {
				teamLeader = String.format("%s %s", fornavn, ettrnavn);
			}
			else if (fornavn != null) {
				teamLeader = fornavn;
			}
			else if (ettrnavn != null) {
				teamLeader = ettrnavn;
			}
		}
		catch (SQLException e) {}
	}

	@Override
	public boolean isChanged(DataObject object) {
		Team that = (Team) object;
		// teamLeader is not compared; update copies it along with the leader id.
		return isChanged(new Object[] {name, description, teamleaderID}, new Object[] {that.name, that.description, that.teamleaderID});
	}
	
	@Override
	public void update(DataObject object) {
		Team that = (Team) object;
		name = that.name;
		description = that.description;
		teamleaderID = that.teamleaderID;
		teamLeader = that.teamLeader;
	}
	
	public String getTeamLeader() {
		return teamLeader;
	}
	
	@Override
	public void save() throws DatabaseException {
		Database.execute("update team set navn = ?, beskrivelse = ?, teamleder_id = ? where id = ?", name, description, teamleaderID, id);
	}
	
	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from team where id = ?", id);
	}	

	@Override
	public void create(Object... args) throws DatabaseException {
		id = Database.execute("insert into team (partner_id) values (?)", Connection.getInstance().getPartner().getPartnerID());
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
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

	public long getTeamleaderID() {
		return teamleaderID;
	}

	public void setTeamleaderID(long teamleaderID) {
		this.teamleaderID = teamleaderID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof lets an instance of a subclass with the same id compare equal.
		if (!(o instanceof Team)) return false;

		Team team = (Team) o;

		if (id != team.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}	
}
