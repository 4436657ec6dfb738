/*
 * Describes a section of a hall version with a description, an offset, and the class name of its
 * seat selection policy. create builds the row either from caller arguments with a fixed policy or
 * from the fields that copy sets. save persists the description and offset, but not the policy or
 * the hall version.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Section extends DataObject {
	
	private long id;
	private String description;

	private int x = 0, y = 0;
	private String selectionPolicy;

	private long salVersionID;
	
	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		description = result.getString("description");
		x = result.getInt("x");
		y = result.getInt("y");
		selectionPolicy = result.getString("selection_policy");
		salVersionID = result.getLong("sal_versjon_id");
	}

	@Override
	public boolean isChanged(DataObject object) {
		Section section = (Section) object;
		// Only description takes part, so changes to x, y or the policy are not detected.
		return isChanged(new Object[] {section.description}, new Object[] {this.description});
	}
	public long getSalVersionID() {
		return salVersionID;
	}
	@Override
	public void update(DataObject object) {
		Section section = (Section) object;
		description = section.description;
	}

	@Override
	public void create(Object ... arguments) throws DatabaseException {
		if (this.description == null) {
			// arguments must be description, then sal_versjon_id; the salVersionID, x and y fields
			// are not set on this path.
			description = (String) arguments[0];
			this.id = Database.execute("insert into Seksjon (description, sal_versjon_id, selection_policy) values (?, ?, 'com.dx.ebillett.seats.CenterSelectionPolicy')", arguments);	
		} else {
			// Copies take this path, since they carry description, version id, offset and policy.
			this.id = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y, selection_policy) values (?, ?, ?, ?, ?)", this.description, this.salVersionID, this.x, this.y, this.selectionPolicy);
		}
 	}
	public String getSelectionPolicy() {
		return selectionPolicy;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from Seksjon where id = ?", this.id);
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update Seksjon set description = ?, x = ?, y = ? where id = ?", description, this.x, this.y, id);
	}

	@Override
	public boolean equals(Object obj) {
		// Any non-null argument is cast to Section, and only the ids are compared.
		return (obj != null) && (this.id == ((Section) obj).id);
	}

	
	public void setDescription(String description) {
		this.description = description;
	}

	public void updateLocation(int xChange, int yChange) {
		// Shifts by a delta rather than setting absolute coordinates; for example, (10, 5) moved
		// by (-3, 2) becomes (7, 7).
		this.x += xChange;
		this.y += yChange;
	}

	public Section copy(SalVersjon salVersjon) {
		Section section = new Section();
		section.description = description;
		section.salVersionID = salVersjon.getId();
		section.x = x;
		section.y = y;
		section.selectionPolicy = selectionPolicy;
		return section;
	}
}
