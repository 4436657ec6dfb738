/*
 * Maps one row of the ressurs table, with its group and supplier names joined in, to an editable
 * object scoped to the current partner. loadData reads a row from one of the two static queries,
 * the setters edit it, validate checks it and save writes it back by id. isChanged and update
 * compare and merge a freshly loaded copy, and equality rests on the id alone. The booking query
 * adds a summed booked quantity that getAvailable subtracts from the stock count.
 */
package com.dx.efestival.model;

import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;

public class Resource extends DataObject {

	/**
	 * Left joins keep resources that have no group or supplier, and their joined names then read
	 * as null; the only placeholder is the partner id.
	 */
	public static String sql = "select ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join leverandor on leverandor_id = leverandor.id where ressurs.partner_id = ?";
	
	/**
	 * Sums antall over bookings that meet any of the three date conditions, grouped per resource,
	 * so a resource with no matching booking still appears with a null sum. The first six
	 * placeholders take the date bounds in order and the seventh takes the partner id.
	 */
	public static String sql_with_booking = "select sum(ressurs_booking.antall) as booked_antall, ressurs.*, ressurs_gruppe.navn as gruppe_navn, leverandor.navn as leverandor_navn from ressurs left join ressurs_gruppe on ressurs_gruppe_id = ressurs_gruppe.id left join ressurs_booking on ressurs.id = ressurs_booking.ressurs_id and ((ressurs_booking.fra <= ? and ressurs_booking.til >= ?) or (ressurs_booking.fra <= ? and ressurs_booking.til >= ?) or (ressurs_booking.fra >= ? and ressurs_booking.til <= ?)) left join leverandor on leverandor_id = leverandor.id where ressurs.partner_id = ? group by ressurs.id";
	
	private long id;
	private Long supplierID;
	private Long resourceGroupID;
	private String name;
	private String supplierName;
	private String resourceGroupName;
	private String unit;
	private Float number;
	private String description;
	private String note;
	/**
	 * Stays 0 unless loadData finds a booked_antall column, which only sql_with_booking supplies.
	 */
	private int booked = 0;
	
	private String prefix; //Praefix til feltnavn i databasen
	
	public Resource () {
		this ("");
	}
	
	public Resource (String pre) {
		prefix = pre;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong(prefix + "id");
		
		// Read with getObject rather than getLong so a NULL foreign key stays null instead of
		// becoming 0.
		Number f = (Number) result.getObject(prefix + "ressurs_gruppe_id");
		resourceGroupID = f != null ? f.longValue() : null;
		
		f = (Number) result.getObject(prefix + "leverandor_id");
		supplierID = f != null ? f.longValue() : null;
		
		name = result.getString(prefix + "navn");
		supplierName = result.getString(prefix + "leverandor_navn");
		resourceGroupName = result.getString(prefix + "gruppe_navn");
		unit = result.getString(prefix + "enhet");
		
		Number ant = (Number) result.getObject(prefix + "antall");
		number = ant != null ? ant.floatValue() : null;
		
		description = result.getString(prefix + "beskrivelse");
		note = result.getString(prefix + "merknad");
		
		// A row from the plain query has no booked_antall column, so the lookup throws and booked
		// keeps its current value; a null sum reads as 0 through getInt.
		try {
			booked = result.getInt(prefix + "booked_antall");
		}
		catch (SQLException e) {
			//uten booked_antall i recordset
		}
	}

	@Override
	public boolean isChanged(DataObject object) {
		Resource that = (Resource) object;
		// Only the seven stored columns are compared, so a difference only in the joined names or
		// in booked does not count as a change.
		boolean changed = isChanged(new Object[] {supplierID, resourceGroupID, name, unit, number, description, note}, new Object[] {that.supplierID, that.resourceGroupID, that.name, that.unit, that.number, that.description, that.note});
			
		if (changed) {
			Logger.log(Logger.LogType.DEBUG, name + " was changed");
		}
		
		return changed;
	}

	@Override
	public void update(DataObject object) {
		// Copies the joined display names too, but never id or booked.
		Resource that = (Resource) object;
		supplierID = that.supplierID;
		resourceGroupID = that.resourceGroupID;
		resourceGroupName = that.resourceGroupName;
		supplierName = that.supplierName;
		name = that.name;
		unit = that.unit;
		number = that.number;
		description = that.description;
		note = that.note;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Resource resource = (Resource) o;

		if (id != resource.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// Boolean false as the first argument gives an empty name; any other first argument, or
		// none, gives "<ny>". What the insert returns is kept as the id that save and delete use
		// later.
		name = args.length > 0 && args[0].equals(false) ? "" : "<ny>";
		id = Database.execute("insert into ressurs (partner_id, navn) values (?,?)", Connection.getInstance().getPartner().getPartnerID(), name);
	}
	
	public void save() throws DatabaseException {
		// Parameters follow the placeholder order, and the joined names are not written since they
		// belong to other tables.
		Database.execute("update ressurs set ressurs_gruppe_id = ?, leverandor_id = ?, navn = ?, enhet = ?, antall = ?, beskrivelse = ?, merknad = ? where id = ?", resourceGroupID, supplierID, name, unit, number, description, note, id);
	}
	
	public void delete() throws DatabaseException {
		Database.execute("delete from ressurs where id = ?", id);
		
	}

	@Override
	public void validate() throws DatabaseException {
		DateFormat.getDateTimeInstance();
		
		if(name == null || name.length() == 0) 
			throw new DatabaseValidationException("Du må oppgi et navn");
	}
	
	/**
	 * Filled by the first getUnits call and reused afterwards, so this class never rereads the
	 * column's allowed values.
	 */
	private static String[] enums;
	public static String[] getUnits () throws SQLException, DatabaseException {
		if (enums == null) {
			enums = Database.getEnumTypes("ressurs", "enhet");
		}
		return enums;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setResourceGroupName(String resourceGroupName) {
		this.resourceGroupName = resourceGroupName;
	}

	public void setSupplierID(Long supplierID) {
		this.supplierID = supplierID;
	}

	public void setResourceGroupID(Long resourceGroupID) {
		this.resourceGroupID = resourceGroupID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setNumber(Float number) {
		this.number = number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getSupplierID() {
		return supplierID;
	}

	public Long getResourceGroupID() {
		return resourceGroupID;
	}

	public String getName() {
		return name;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getResourceGroupName() {
		return resourceGroupName;
	}

	public String getUnit() {
		return unit;
	}

	public Float getNumber() {
		return number;
	}

	public String getDescription() {
		return description;
	}

	public String getNote() {
		return note;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String toString() {
		return name;
	}

	public int getAvailable() {
		// Subtracts, then truncates toward zero: number 10.7 with booked 3 gives 7.7, returned as
		// 7.
		return (int) (number - booked);
	}

	public int getBooked() {
		return booked;
	}
}
