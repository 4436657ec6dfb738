/*
 * Holds one loaded accreditation count row, read column by column from a ResultSet. Identity is
 * the id alone, and isChanged and update compare and copy only antall.
 */
package com.dx.efestival.accreditation;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccreditationCount extends DataObject {

	private long id;
	private long projectID;
	private long personID;
	private long categoryID;
	private int antall;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		projectID = result.getLong("ordre_id");
		personID = result.getLong("person_id");
		categoryID = result.getLong("akkreditering_gruppe_id");
		antall = result.getInt("antall");
	}

	/**
	 * Only antall is compared; the other columns are ignored when detecting a change.
	 */
	@Override
	public boolean isChanged(DataObject object) {
		AccreditationCount count = (AccreditationCount) object;
		if (count.antall != antall) {
			return true;
		}
		return false;
	}

	@Override
	public void update(DataObject object) {
		AccreditationCount count = (AccreditationCount) object;
		antall = count.antall;
	}

	public long getProjectID() {
		return projectID;
	}

	public long getPersonID() {
		return personID;
	}

	public long getCategoryID() {
		return categoryID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AccreditationCount that = (AccreditationCount) o;

		if (id != that.id) return false;

		return true;
	}

	/**
	 * Folds the 64-bit id into an int by XORing its high and low halves, e.g. id 5 gives 5,
	 * consistent with equals using only id.
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

}
