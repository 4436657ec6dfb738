/*
 * Maps a row of ressurs_gruppe, a named group with a default unit, to an editable object scoped to
 * the current partner. loadData reads it, the setters edit it, validate requires a name, and save
 * writes the four editable columns back by id, while create and delete insert or remove the row.
 * isChanged and update compare and copy those same four fields against a freshly loaded copy, and
 * equality and hashing rest on the id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class ResourceGroup extends DataObject {

	private long id;
	private String name;
	private String description;
	private String note;
	private String unit;
	
	/**
	 * Cache of the allowed standard_enhet values, filled by the first getUnits call and then
	 * shared by every instance.
	 */
	private static String enums[] = null;
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		description = result.getString("beskrivelse");
		note = result.getString("merknad");
		unit = result.getString("standard_enhet");
	}

	@Override
	public boolean isChanged(DataObject object) {
		ResourceGroup that = (ResourceGroup) object;
		return isChanged( new Object[] {name, description, note, unit}, new Object[] {that.name, that.description, that.note, that.unit});
	}

	@Override
	public void update(DataObject object) {
		ResourceGroup that = (ResourceGroup) object;
		name = that.name;
		description = that.description;
		note = that.note;
		unit = that.unit;
	}
	
	@Override
	public void create(Object... args) throws DatabaseException {
		// Boolean false as the first argument gives an empty name; anything else, or no argument,
		// gives "<ny>". The value the insert returns becomes the id used later by save and delete.
		name = args.length > 0 && args[0].equals(false) ? "" : "<ny>";
		id = Database.execute("insert into ressurs_gruppe (partner_id, navn) values (?,?)", Connection.getInstance().getPartner().getPartnerID(), name);
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update ressurs_gruppe set navn = ?, beskrivelse = ?, merknad = ?, standard_enhet = ? where id = ?", name, description, note, unit, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ressurs_gruppe where id = ?", id);
	}
	

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ResourceGroup that = (ResourceGroup) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
	
	@Override
	public void validate() throws DatabaseException {
		DateFormat.getDateTimeInstance();
		
		if(name == null || name.length() == 0) 
			throw new DatabaseValidationException("Du må oppgi et navn");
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public static String[] getUnits () throws SQLException, DatabaseException {
		if (enums == null) {
			enums = Database.getEnumTypes("ressurs_gruppe", "standard_enhet");
		}
		return enums;
	}


	public String toString() {
		return name;
	}
}
