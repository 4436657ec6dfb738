/*
 * Maps a hall version row (id, description, owning hall id, seat count) to an object that the
 * DataObject base loads, compares, merges and persists through Database. Identity is the database
 * id alone: equals and hashCode use only id. Copies start with id 0 until create assigns one from
 * the insert. The seat count is read in but never written back.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SalVersjon extends DataObject {
	private long id, salId;
	
	private String description;
	private int numberOfSeats;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		description = result.getString("description");
		salId = result.getLong("sal_id");
		numberOfSeats = result.getInt("seats");
	}
	@Override
	public boolean isChanged(DataObject object) {
		SalVersjon versjon = (SalVersjon) object;
		// Seat count is left out, so versions that differ only in seats count as unchanged.
		return isChanged(new Object[] {this.id, this.description, this.salId},
				new Object[] {versjon.id, versjon.description, versjon.salId});
	}
	@Override
	public void update(DataObject object) {
		SalVersjon versjon = (SalVersjon) object;
		this.description = versjon.description;
		this.salId = versjon.salId;
	}
	public int getNumberOfSeats() {
		return numberOfSeats;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SalVersjon versjon = (SalVersjon) o;

		if (id != versjon.id)
			return false;

		return true;
	}
	@Override
	public int hashCode() {
		// Folds the upper and lower 32 bits of the id together, which keeps the hash consistent
		// with the id-only equals.
		return (int) (id ^ (id >>> 32));
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public void save() throws DatabaseException {
		// Only the description is written; a changed hall id stays in memory.
		Database.execute("update salversjon set description = ? where id = ?", this.description, this.id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from salversjon where id = ?", this.id);

	}

	@Override
	public void create(Object[] arguments) throws DatabaseException {
		// With no description yet, the version is named "Alle" and attached to the hall id in
		// arguments[0]; the salId field itself is not set on this path.
		if (description == null) {
			description = "Alle";
			id = Database.execute("insert into salversjon (description, sal_id) values (?, ?)", description,
					arguments[0]);
		} else {
			this.id = Database.execute("insert into salversjon (description, sal_id) values (?, ?)", this.description,
					this.salId);
		}
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}
	
	public long getSalId() {
		return salId;
	}
	
	@Override
	public String toString() {
		return description;
	}
	
	/**
	 * The copy has id 0 and keeps this hall id; call create to insert it.
	 */
	public SalVersjon copy(String description) {
		SalVersjon versjon = new SalVersjon();
		versjon.description = description;
		versjon.salId = this.salId;
		return versjon;
	}
	public SalVersjon copy(Sal sal) {
		SalVersjon versjon = copy(description);
		versjon.salId = sal.getId();
		return versjon;
	}
}
