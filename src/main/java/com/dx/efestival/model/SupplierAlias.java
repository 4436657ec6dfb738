/*
 * Links an alias name to a supplier, one leverandor_alias row per alias within the current
 * partner. create inserts only the alias text and the partner. setSupplierID then sets the
 * supplier link, and save writes that link and nothing else. Comparison and copying cover
 * supplier, alias and contact person, and equality rests on the id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SupplierAlias extends DataObject {
	private long id;
	private Long supplierID;
	private String alias;
	private String contactPerson;
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		this.id = result.getLong("id");
		// getLong turns a NULL leverandor_id into 0, so an alias with no supplier holds 0 rather
		// than null.
		this.supplierID = result.getLong("leverandor_id");
		this.alias = result.getString("alias");
		this.contactPerson = result.getString("kontaktperson");
	}

	@Override
	public boolean isChanged(DataObject object) {
		SupplierAlias that = (SupplierAlias) object;

		return isChanged(new Object[] {this.supplierID, this.alias, this.contactPerson}, new Object[] {that.supplierID, that.alias, that.contactPerson});
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void create(Object... args) throws DatabaseException {
		// The first argument is taken as the alias text and must be present; with no arguments,
		// args[0] throws ArrayIndexOutOfBoundsException.
		this.id = Database.execute("insert into leverandor_alias (alias, partner_id) values (?, ?)", args[0], Connection.getInstance().getPartner().getPartnerID());
	}	
	
	@Override
	public void update(DataObject object) {
		SupplierAlias that = (SupplierAlias) object;
		this.supplierID = that.supplierID;
		this.alias = that.alias;
		this.contactPerson = that.contactPerson;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}
	
	public long getId() {
		return id;
	}	
	
	public void save() throws DatabaseException {
		Database.execute("update leverandor_alias set leverandor_id = ? where id = ?", this.supplierID, this.id);
	}	

	public Long getSupplierID() {
		return supplierID;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SupplierAlias that = (SupplierAlias) o;

		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}	
	
	public String toString() {
		return this.alias;
	}
}
