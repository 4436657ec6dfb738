/*
 * Links a person and a price category to a registration as one paamelding_detaljer row, with
 * optional supplier and alias references. create inserts the link from a Registration, Person and
 * Category and keeps the returned id. Supplier and alias are written separately by save, which
 * updates the row by that id, so create or loadData must run before save. Equality and hashing use
 * only the id.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RegistrationEntry extends DataObject {
	private long id;
	private long registrationID;
	private long personID;
	private long categoryID;
	private Long supplierID;
	private Long aliasID;
	private String supplier;
	private String alias;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		personID = result.getLong("person_id");
		registrationID = result.getLong("paamelding_id");
		categoryID = result.getLong("price_id");
		// getLong turns SQL null into 0, so wasNull is checked to keep these boxed fields null
		// after loading.
		supplierID = result.getLong("leverandor_id");
		if (result.wasNull())
			supplierID = null;
		aliasID = result.getLong("alias_id");
		if (result.wasNull())
			aliasID = null;
	}

	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {}

	public String getSupplier() {
		return supplier;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * args must be a Registration, a Person and a Category, in that order; the insert leaves the
	 * alias and supplier columns unset.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		registrationID = ((Registration)args[0]).getId();
		personID = ((Person)args[1]).getId();
		categoryID = ((Category)args[2]).getPriceID();

		id = Database.execute("insert into paamelding_detaljer (person_id, paamelding_id, price_id) values (?, ?, ?)", personID, registrationID, categoryID);
	}

	/**
	 * Writes both references every time, so a field that is still null clears its column.
	 */
	@Override
	public void save() throws DatabaseException {
		Database.execute("update paamelding_detaljer set alias_id = ?, leverandor_id = ? where id = ?", aliasID, supplierID, id);
	}

	/**
	 * These setters take a primitive, so once a value is set they cannot put the field back to
	 * null.
	 */
	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public void setAliasID(long aliasID) {
		this.aliasID = aliasID;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public Long getAliasID() {
		return aliasID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RegistrationEntry))
			return false;

		RegistrationEntry that = (RegistrationEntry)o;

		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int)(id ^ (id >>> 32));
	}
}
