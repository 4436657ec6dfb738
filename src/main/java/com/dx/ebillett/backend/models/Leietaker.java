/*
 * Tenant record mapped to one row of the ixleietaker table. loadData fills the fields from a
 * ResultSet, setters edit them, and save writes them back by id. create inserts a bare row holding
 * only the partner ID and then sets its leietaker_nr_dx to the new id. isChanged and update cover
 * only the editable fields, and equality depends on id alone.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Leietaker extends DataObject {
	/**
	 * id is the row key. leietakerNR comes from leietaker_nr_dx, which create sets equal to id,
	 * and it has no setter.
	 */
	private long id, leietakerNR;
	private String navn, addr1, addr2, postnummer, poststed, telefonNummer, email, kontaktPerson;
	private boolean visIApp;
	
	/**
	 * Column names differ from field names (postnr, telefon, epost, vis_i_program), so a renamed
	 * column must be changed both here and in save.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		navn = result.getString("navn");		
		addr1 = result.getString("addr1");
		addr2 = result.getString("addr2");
		postnummer = result.getString("postnr");
		poststed = result.getString("poststed");
		telefonNummer = result.getString("telefon");		
		email = result.getString("epost");
		kontaktPerson = result.getString("kontaktperson");
		leietakerNR = result.getLong("leietaker_nr_dx");
		visIApp = result.getBoolean("vis_i_program");
	}

	public long getId()
	{
		return id;
	}
	
	public long getLeietakerNR() {
		return leietakerNR;
	}
	
	public String getKontaktPerson() {
		return kontaktPerson;
	}
	
	public String getNavn() {
		return navn;
	}
	public String getAddr1() {
		return addr1;
	}
	public String getAddr2() {
		return addr2;
	}
	public String getPostnummer() {
		return postnummer;
	}
	public String getPoststed() {
		return poststed;
	}
	public String getTelefonNummer() {
		return telefonNummer;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setNavn(String navn) {
		this.navn = navn;
	}
	public void setAddr1(String addr) {
		this.addr1 = addr;
	}
	public void setAddr2(String addr2) {
		this.addr2 = addr2;
	}
	public void setPostnummer(String postnr) {
		this.postnummer = postnr;
	}
	public void setPoststed(String poststed) {
		this.poststed = poststed;
	}
	public void setTelefonNummer(String telefon) {
		this.telefonNummer = telefon;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setKontaktPerson(String kontaktPerson) {
		this.kontaktPerson = kontaktPerson;
	}
	
	public boolean isVisIApp() {
		return visIApp;
	}
	public void setVisIApp(boolean visIApp) {
		this.visIApp = visIApp;
	}
	
	/**
	 * obj must be a Leietaker or the cast throws. The nine editable fields are passed in matching
	 * order to the inherited array comparison; id and leietakerNR are left out, so objects that
	 * differ only in those count as unchanged.
	 */
	public boolean isChanged(DataObject obj)
	{
		Leietaker leietaker = (Leietaker)obj;
		return isChanged(
				new Object[]{navn, addr1, addr2, postnummer, poststed, telefonNummer, email, kontaktPerson, visIApp},
				new Object[]{leietaker.navn, leietaker.addr1, leietaker.addr2, leietaker.postnummer, leietaker.poststed, leietaker.telefonNummer, leietaker.email, leietaker.kontaktPerson, leietaker.visIApp});
	}
	
	/**
	 * Copies the same nine fields as isChanged; id and leietakerNR keep their current values.
	 */
	public void update(DataObject obj)
	{
		Leietaker leietaker = (Leietaker)obj;
		this.navn = leietaker.navn;
		this.addr1 = leietaker.addr1;
		this.addr2 = leietaker.addr2;
		this.postnummer = leietaker.postnummer;
		this.poststed = leietaker.poststed;
		this.telefonNummer = leietaker.telefonNummer;
		this.email = leietaker.email;
		this.kontaktPerson  = leietaker.kontaktPerson;
		this.visIApp = leietaker.visIApp;
	}
	
	/**
	 * The args are ignored. The value returned by the insert becomes id and is then copied into
	 * leietaker_nr_dx; for example, new id 57 gives number 57. Other fields reach the table only
	 * through a later save.
	 */
	public void create(Object...args) throws DatabaseException {
		id = Database.execute("insert into ixleietaker (p_id) values (?)", Connection.getInstance().getPartner().getPartnerID());
		Database.execute("update ixleietaker set leietaker_nr_dx = ? where id = ?",id,id);
	}	
	
	public void delete() throws DatabaseException {
		Database.execute("delete from ixleietaker where id = ?", id);	
	}

	/**
	 * Writes every editable field by id; leietaker_nr_dx is not touched.
	 */
	public void save() throws DatabaseException
	{
		Database.execute("update ixleietaker set navn = ?, addr1 = ?, addr2 = ?, postnr = ?, poststed = ?, telefon = ?, epost = ?, kontaktperson = ?, vis_i_program = ? where id = ?",
				navn, addr1, addr2, postnummer, poststed, telefonNummer, email, kontaktPerson, visIApp, id);
	}
	
	/**
	 * Compares id only, so two objects that have not been given an id yet (both 0) are equal.
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof Leietaker && ((Leietaker)obj).id==id;
	}
}
