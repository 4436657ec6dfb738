/*
 * Links a vehicle, and optionally a driving person, to a transport activity. The link is stored as
 * a transport_transportmiddel_sjafor row plus, when there is a driver, an aktivitet_person row
 * under the driver function. SQL loads the links for one activity id and SQL_LIST loads them for
 * one order id; loadData maps the joined columns. A new link comes from the three-argument
 * constructor and is written by create. save reassigns the driver and delete removes both rows.
 * Identity is the activity and vehicle pair only.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TransportFulfillment extends DataObject {
	private String firstName, lastName;
	/**
	 * personID 0 means no driver is assigned; create and isFullfilled test for it.
	 */
	private long personID = 0, vehicleID, activityID, functionID;
	private String activity, vehicle, registration;
	private Date activityStart, activityEnd;
	private boolean createActivityPersonOnSave = false;
	
	/**
	 * The left join keeps vehicle rows without a driver, and those rows come back with fornavn and
	 * etternavn null. The single parameter is an activity id.
	 */
	public static final String SQL = "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt " +
			"from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel " +
			"where aktivitet.id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id";
	
	public static final String SQL_LIST = "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt " +
			"from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel " +
			"where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id";
	
	/**
	 * Set only by the three-argument constructor; create reads the activity's start and end times
	 * from it.
	 */
	private TransportActivity theActivity;

	public TransportFulfillment() {
		
	}
	
	public TransportFulfillment(TransportActivity activity,
			TransportVehicle vehicle, Person person) {
		this.theActivity = activity;
		// A null person leaves personID at 0, so the link is stored without a driver.
		if (person != null) {
			firstName = person.getFirstName();
			lastName = person.getLastName();
			personID = person.getId();
		}
		
		this.vehicle = vehicle.getName();
		this.vehicleID = vehicle.getId();

		this.registration = vehicle.getRegistration();
		
		this.activity = activity.getNavn();
		this.activityID = activity.getId();
		this.activityStart = activity.getTidFra();
		this.activityEnd = activity.getTidTil();
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// getLong gives 0 for a NULL person_id, which matches the 0-means-no-driver convention.
		personID = result.getLong("person_id");
		this.vehicleID = result.getLong("transportmiddel_id");
		this.activityID = result.getLong("aktivitet_id");
		
		firstName = result.getString("fornavn");
		lastName = result.getString("etternavn");
		vehicle = result.getString("transportmiddel_navn");
		activity = result.getString("aktivitet_navn");
		registration = result.getString("typegodkjenning");
		
		functionID = result.getLong("funksjon_id");
		
		activityStart = result.getTimestamp("aktivitet_start");
		activityEnd = result.getTimestamp("aktivitet_slutt");
	}

	/**
	 * Joins whichever name parts exist: only a first name returns it alone, both null returns "",
	 * and both set returns "first last".
	 */
	public String getName() {
		if (firstName == null && lastName != null)
			return lastName;
		else if (firstName != null && lastName == null)
			return firstName;
		else if (firstName == null && lastName == null)
			return "";
		return String.format("%s %s", firstName, lastName);
	}

	public String getActivity() {
		return activity;
	}
	
	public long getVehicleID() {
		return vehicleID;
	}
	
	public long getActivityID() {
		return activityID;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getRegistration() {
		return registration;
	}

	public Date getActivityStart() {
		return activityStart;
	}
	
	public Date getActivityEnd() {
		return activityEnd;
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// The function with id 1 is taken as the driver function. If it is missing, the exception
		// is thrown before anything is inserted.
		Function function = StandardFunctions.getInstance().getFunction(1L);
		if (function == null)
			throw new DatabaseException("Finner ikke noen funksjon som er satt til å være sjåfør.");
		
		functionID = function.getId();
		
		Database.execute("insert into transport_transportmiddel_sjafor (aktivitet_id, person_id, funksjon_id, transportmiddel_id) values (?, ?, ?, ?)", activityID, personID, functionID, vehicleID);

		// The person row uses the activity's own start and end times, not the stored activityStart
		// and activityEnd.
		if (personID != 0)
			Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", personID, activityID, functionID, theActivity.getTidFra(), theActivity.getTidTil());
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ? and person_id = ? and transportmiddel_id = ?", activityID, personID, vehicleID);
		// functionID comes from loadData or from create; before either has run it is still 0.
		Database.execute("delete from aktivitet_person where person_id = ? and aktivitet_id = ? and funksjon_id = ?", personID, activityID, functionID);
	}

	@Override
	public void save() throws DatabaseException {
		// Replaces the person link of the driver currently stored for this vehicle, then points the
		// vehicle row at the current person.
		Database.execute("delete from aktivitet_person where aktivitet_id = ? and funksjon_id = ? and person_id in (select person_id from transport_transportmiddel_sjafor where aktivitet_id = ? and transportmiddel_id = ? and funksjon_id = ?)", activityID, functionID, activityID, vehicleID, functionID);
		// Unlike create, this insert has no personID check and uses the times stored on this
		// object.
		Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", personID, activityID, functionID, activityStart, activityEnd);
		Database.execute("update transport_transportmiddel_sjafor set person_id = ? where aktivitet_id = ? and transportmiddel_id = ? and funksjon_id = ?", personID, activityID, vehicleID, functionID);
	}

	@Override
	public boolean isChanged(DataObject object) {
		TransportFulfillment that = (TransportFulfillment) object;
		// Function id and activity times are not compared, and update likewise leaves them, along
		// with theActivity, unchanged.
		return isChanged(
				new Object[] {personID, vehicleID, activityID, firstName, lastName, vehicle, activity, registration},
				new Object[] {that.personID, that.vehicleID, that.activityID, that.firstName, that.lastName, that.vehicle, that.activity, that.registration}
		);
	}

	@Override
	public void update(DataObject object) {
		TransportFulfillment that = (TransportFulfillment) object;
		
		firstName = that.firstName;
		lastName = that.lastName;
		personID = that.personID;
		vehicleID = that.vehicleID;
		activityID = that.activityID;
		activity = that.activity;
		vehicle = that.vehicle;
		registration = that.registration;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TransportFulfillment))
			return false;

		TransportFulfillment that = (TransportFulfillment) o;

		// Only activity and vehicle decide equality, so two links that differ only in driver are
		// equal, and replacing the driver does not add a second element to a set.
		if (activityID != that.activityID)
			return false;
		if (vehicleID != that.vehicleID)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hash covers activity and vehicle only, matching equals.
		int result = 0;
		// Folds each long into an int; vehicleID 5 and activityID 7 give 31*0+5 = 5, then 31*5+7 =
		// 162.
		result = 31 * result + (int) (vehicleID ^ (vehicleID >>> 32));
		result = 31 * result + (int) (activityID ^ (activityID >>> 32));
		return result;
	}

	public long getPersonID() {
		return personID;
	}
	
	public boolean isFullfilled() {
		return personID != 0;
	}
	
	/**
	 * Changes only the in-memory link; save writes it. person must not be null.
	 */
	public void setPerson(Person person) {
		this.personID = person.getId();
		firstName = person.getFirstName();
		lastName = person.getLastName();
	}
	
}
