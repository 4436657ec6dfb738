package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of standard_funksjon: the fixed function kinds (e.g. driver) a partner's functions map to; read only.
 */
public class StandardFunction extends DataObject {
	private Long id;
	private String name;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// getLong reads a null id as 0, so id is never null once loaded and equals and hashCode
		// always have a value to use.
		id = result.getLong("id");
		name = result.getString("navn");
	}

	@Override
	public boolean isChanged(DataObject object) {
		StandardFunction that = (StandardFunction) object;
		// Only the name is compared, because id identifies the row and update never changes it.
		return isChanged(new Object[]{name}, new Object[]{that.name});
	}

	@Override
	public void update(DataObject object) {
		name = ((StandardFunction) object).name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StandardFunction that = (StandardFunction) o;

		// Two standard functions are equal when their ids match, whatever their names.
		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public String toString() {
		return name;
	}
}
