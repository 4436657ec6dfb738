package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A travel route (row of reiserute) in a project; it belongs to an artist through reiserute_artist
 * or to a member through reiserute_person, and its legs are TravelRouteDetail rows.
 */
public class TravelRoute extends DataObject {
	private long id;
	private long projectID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		projectID = result.getLong("prosjekt_id");
	}

	/**
	 * Creates the route in the given project (args[0]), or else in the open project.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		// The project id may come as any Number. With no arguments, the order id of the open
		// project is used.
		projectID = args != null && args.length > 0 ? ((Number) args[0]).longValue()
				: ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
		// The value that execute returns is kept as this route's id.
		id = Database.execute("insert into reiserute (prosjekt_id) values (?)", projectID);
	}

	@Override
	public void delete() throws DatabaseException {
		// The legs and the artist and person links go before the route row, so nothing still
		// refers to the id once that row is gone.
		Database.execute("delete from reiserute_detalj where reiserute_id = ?", id);
		Database.execute("delete from reiserute_artist where reiserute_id = ?", id);
		Database.execute("delete from reiserute_person where reiserute_id = ?", id);
		Database.execute("delete from reiserute where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		// Only the project id is compared, because the id names the row and update never copies
		// it.
		return projectID != ((TravelRoute) object).projectID;
	}

	@Override
	public void update(DataObject object) {
		projectID = ((TravelRoute) object).projectID;
	}

	public long getId() {
		return id;
	}

	public long getProjectID() {
		return projectID;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash depend only on id, so two loaded copies of the same row are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		return id == ((TravelRoute) o).id;
	}

	@Override
	public int hashCode() {
		// This folds the 64-bit id into an int the same way Long.hashCode does.
		return (int) (id ^ (id >>> 32));
	}
}
