/*
 * Represents a vehicle stored in the transportmiddel table for the connected partner. It holds a
 * licence class, size and type as enums stored by constant name, plus name, description,
 * registration, person and goods capacities, and an optional driver. create inserts only the
 * partner and the enum columns and keeps the returned value as id; save updates every column by
 * that id and never calls create, so a new vehicle needs create before save. loadData reads the
 * columns back and turns the enum strings into constants with valueOf. Equality and hashing use
 * only id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TransportVehicle extends DefaultDataObject {
	/**
	 * Constant names are written to and read from the database as strings; renaming one stops
	 * stored rows using the old name from loading.
	 */
	public enum Certificate { M, A1, A, B, BE, C1, C1E, C, CE, D1, D1E, D, DE, T }
	public enum Size { liten, middels, stor }
	public enum Type { varebil, personbil, kombi }
	
	private long id;
	/**
	 * These defaults are what create inserts when the setters were not called.
	 */
	private Certificate certificate = Certificate.B;
	private Size size = Size.liten;
	private Type type = Type.personbil;
	private double capaityGoods;
	private int capacityPersons;
	private String name;
	private String description;
	private String registration;
	/**
	 * A Long, so save can write NULL when no driver is set.
	 */
	private Long driverID;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		
		id = result.getLong("id");
		// valueOf throws IllegalArgumentException for a name with no matching constant and
		// NullPointerException for a NULL column.
		size = Size.valueOf(result.getString("storleik"));
		certificate = Certificate.valueOf(result.getString("sertifikat_krav"));
		type = Type.valueOf(result.getString("type"));
		
		name = result.getString("navn");
		description = result.getString("beskrivelse");
		registration = result.getString("typegodkjenning");
		
		capacityPersons = result.getInt("kapasitet_personell");
		capaityGoods = result.getDouble("kapasitet_varer");
		
		// getLong returns 0 for SQL NULL, so a loaded vehicle without a driver has driverID 0
		// rather than null.
		driverID = result.getLong("person_id");
	}

	public long getId() {
		return id;
	}
	
	public Long getDriverID() {
		return driverID;
	}
	
	public void setDriverID(Long driverID) {
		this.driverID = driverID;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public double getCapaityGoods() {
		return capaityGoods;
	}

	public void setCapaityGoods(double capaityGoods) {
		this.capaityGoods = capaityGoods;
	}

	public int getCapacityPersons() {
		return capacityPersons;
	}

	public void setCapacityPersons(int capacityPersons) {
		this.capacityPersons = capacityPersons;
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

	public String getRegistration() {
		return registration;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}
	
	

	@Override
	public boolean isChanged(DataObject object) {
		TransportVehicle that = (TransportVehicle) object;
		// id and driverID are not compared, so a change of driver alone is not reported; update
		// likewise does not copy driverID.
		return isChanged(new Object[] { certificate, size, type, name, description, registration, capacityPersons, capaityGoods },
			new Object[] { that.certificate, that.size, that.type, that.name, that.description, that.registration, that.capacityPersons, that.capaityGoods });
	}

	@Override
	public void update(DataObject object) {
		TransportVehicle that = (TransportVehicle) object;
		
		certificate = that.certificate;
		type = that.type;
		size = that.size;
		
		name = that.name;
		description = that.description;
		registration = that.registration;
		
		capacityPersons = that.capacityPersons;
		capaityGoods = that.capaityGoods;
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// The enums are stored through toString, which for these constants is their name, matching
		// valueOf in loadData.
		id = Database.execute("insert into transportmiddel (partner_id, sertifikat_krav, storleik, type) values (?, ?, ?, ?)", Connection.getInstance().getPartner().getPartnerID(), certificate.toString(), size.toString(), type.toString());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update transportmiddel set navn = ?, beskrivelse = ?, typegodkjenning = ?, sertifikat_krav = ?, type = ?, storleik = ?, kapasitet_personell = ?, kapasitet_varer = ?, person_id = ? where id = ?",
				name, description, registration, certificate.toString(), type.toString(), size.toString(), capacityPersons, capaityGoods, driverID, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from transportmiddel where id = ?", id);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TransportVehicle))
			return false;

		TransportVehicle that = (TransportVehicle) o;

		// Only id counts: two vehicles not yet created both have id 0 and compare equal.
		if (id != that.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together; id 5 hashes to 5, and id 2^32+1 hashes to 1 XOR
		// 1 = 0.
		return (int) (id ^ (id >>> 32));
	}

	
	
}
