package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of leverandor: a supplier, or (ikke_leverandor set) a company/organisation or agency.
 */
public class Supplier extends DataObject {
	/**
	 * Stays 0 until create or loadData sets it.
	 */
	private long id;
	private String name;
	private String addr1;
	private String addr2;
	private String postalCode;
	private String post;
	private String tlf;
	private String email;
	private String note;
	private String contactPerson;
	/**
	 * Inverse of the ikke_leverandor column; true by default, so a new object is saved as a
	 * supplier.
	 */
	private boolean supplierOnly = true;
	private long categoryID;
	private String prefix;

	public Supplier() {
		// An empty prefix reads the plain column names.
		this("");
	}

	/**
	 * The prefix is put before every column name in loadData, e.g. "supplier_" reads "supplier_navn".
	 */
	public Supplier(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix + "id");
		name = result.getString(prefix + "navn");
		addr1 = result.getString(prefix + "addresse1");
		addr2 = result.getString(prefix + "addresse2");
		postalCode = result.getString(prefix + "postnr");
		post = result.getString(prefix + "poststed");
		tlf = result.getString(prefix + "telefon");
		email = result.getString(prefix + "epost");
		note = result.getString(prefix + "notat");
		// A null ikke_leverandor reads as false, giving supplierOnly true.
		supplierOnly = !result.getBoolean(prefix + "ikke_leverandor");
		// A null kategori_id reads as 0, which save turns back into null.
		categoryID = result.getLong(prefix + "kategori_id");
		contactPerson = result.getString(prefix + "kontaktperson");
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// Only name, flag and partner are inserted; the other fields reach the row only through
		// save. The value Database.execute returns becomes the new id.
		id = Database.execute("insert into leverandor (navn, ikke_leverandor, partner_id) values (?, ?, ?)", name, !supplierOnly,
				Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update leverandor set navn = ?, addresse1 = ?, addresse2 = ?, postnr = ?, poststed = ?, telefon = ?, epost = ?, " +
				"notat = ?, ikke_leverandor = ?, kategori_id = ?, kontaktperson = ? where id = ?",
				name, addr1, addr2, postalCode, post, tlf, email, note, !supplierOnly, categoryID > 0 ? categoryID : null, contactPerson, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from leverandor where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		Supplier that = (Supplier) object;
		// id and prefix are not compared, only the stored fields.
		return isChanged(new Object[]{name, addr1, addr2, postalCode, post, tlf, email, note, supplierOnly, categoryID, contactPerson},
				new Object[]{that.name, that.addr1, that.addr2, that.postalCode, that.post, that.tlf, that.email, that.note,
						that.supplierOnly, that.categoryID, that.contactPerson});
	}

	@Override
	public void update(DataObject object) {
		Supplier that = (Supplier) object;
		name = that.name;
		addr1 = that.addr1;
		addr2 = that.addr2;
		postalCode = that.postalCode;
		post = that.post;
		tlf = that.tlf;
		email = that.email;
		note = that.note;
		supplierOnly = that.supplierOnly;
		categoryID = that.categoryID;
		contactPerson = that.contactPerson;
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

	public String getAddr1() {
		return addr1;
	}

	public void setAddr1(String addr1) {
		this.addr1 = addr1;
	}

	public String getAddr2() {
		return addr2;
	}

	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTlf() {
		return tlf;
	}

	public void setTlf(String tlf) {
		this.tlf = tlf;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public boolean isSupplierOnly() {
		return supplierOnly;
	}

	public void setSupplierOnly(boolean supplierOnly) {
		this.supplierOnly = supplierOnly;
	}

	public long getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(long categoryID) {
		this.categoryID = categoryID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Supplier that = (Supplier) o;

		// Equality is by id only, so two suppliers not yet created, both with id 0, are equal.
		return id == that.id;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of id together, e.g. id 5 gives 5.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return name;
	}
}
