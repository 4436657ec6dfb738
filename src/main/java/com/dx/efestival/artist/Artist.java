package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * A row of artist (band or performer). Management and agency are leverandor rows; their names are
 * read when the query joins them in as "management" and "agency".
 */
public class Artist extends DataObject implements CalendarActivity {

	/**
	 * The constant names are stored as they are in the status column.
	 */
	public enum Status {prospective, booked, published}

	/**
	 * Length of a show made by dropping the artist into the arena planner.
	 */
	private static final int DEFAULT_SHOW_MINUTES = 60;

	private long id;
	private String name;
	private String adr1;
	private String adr2;
	private String postalCode;
	private String post;
	private String email;
	private String nationality;
	private String food;
	private String note;
	private int members;
	private Status status = Status.prospective;
	private long agencyID;
	private long managementID;
	private String management;
	private String agency;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		adr1 = result.getString("adresse1");
		adr2 = result.getString("adresse2");
		postalCode = result.getString("postnr");
		post = result.getString("poststed");
		email = result.getString("epost");
		nationality = result.getString("nasjonalitet");
		food = result.getString("mat");
		note = result.getString("notat");
		members = result.getInt("medlemmer");
		String strStatus = result.getString("status");
		// A null status loads as prospective. Any other value must match a constant name exactly,
		// or valueOf throws IllegalArgumentException.
		status = strStatus != null ? Status.valueOf(strStatus) : Status.prospective;
		// getLong returns 0 for SQL NULL, so a missing agency or management link reads as 0.
		agencyID = result.getLong("byraa_id");
		managementID = result.getLong("management_id");
		// The same loader serves plain artist queries and queries that join in the names; without
		// the aliases, the names stay null.
		management = hasColumn(result, "management") ? result.getString("management") : null;
		agency = hasColumn(result, "agency") ? result.getString("agency") : null;
	}

	private static boolean hasColumn(ResultSet result, String column) throws SQLException {
		ResultSetMetaData meta = result.getMetaData();
		// JDBC columns start at 1. Labels are matched without regard to case, so an "AGENCY" alias
		// also counts.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			if (column.equalsIgnoreCase(meta.getColumnLabel(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		if (name == null) {
			// A new artist always gets a name, since the insert below writes it.
			name = "Ny artist";
		}
		// Only name, status and partner are inserted; the other fields reach the row on the next
		// save. The value execute returns becomes this artist's id.
		id = Database.execute("insert into artist (navn, status, partner_id) values (?, ?, ?)", name, status.toString(),
				Connection.getInstance().getPartner().getPartnerID());
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update artist set navn = ?, adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, epost = ?, nasjonalitet = ?, " +
				"mat = ?, notat = ?, medlemmer = ?, status = ?, byraa_id = ?, management_id = ? where id = ?",
				name, adr1, adr2, postalCode, post, email, nationality, food, note, members, status.toString(),
				agencyID > 0 ? agencyID : null, managementID > 0 ? managementID : null, id);
	}

	@Override
	public void delete() throws DatabaseException {
		// Rows that point to the artist are deleted before the artist row. If one delete fails,
		// the ones before it stay deleted.
		Database.execute("delete from artist_prosjekt where artist_id = ?", id);
		Database.execute("delete from artist_person where artist_id = ?", id);
		Database.execute("delete from artist_show where artist_id = ?", id);
		Database.execute("delete from artist where id = ?", id);
	}

	@Override
	public boolean isChanged(DataObject object) {
		Artist that = (Artist) object;
		// The joined names are compared too, so a renamed agency or management counts as a change
		// even when the ids match.
		return isChanged(new Object[]{name, adr1, adr2, postalCode, post, email, nationality, food, note, members, status, agencyID,
				managementID, management, agency},
				new Object[]{that.name, that.adr1, that.adr2, that.postalCode, that.post, that.email, that.nationality, that.food,
						that.note, that.members, that.status, that.agencyID, that.managementID, that.management, that.agency});
	}

	@Override
	public void update(DataObject object) {
		Artist that = (Artist) object;
		name = that.name;
		adr1 = that.adr1;
		adr2 = that.adr2;
		postalCode = that.postalCode;
		post = that.post;
		email = that.email;
		nationality = that.nationality;
		food = that.food;
		note = that.note;
		members = that.members;
		status = that.status;
		// A plain "artist.*" load has no joined names; keep the known ones while the link is the same.
		if (that.management != null || that.managementID != managementID) {
			management = that.management;
		}
		if (that.agency != null || that.agencyID != agencyID) {
			agency = that.agency;
		}
		// The ids are copied only after the two checks above, which compare against the old ids.
		agencyID = that.agencyID;
		managementID = that.managementID;
	}

	/**
	 * Start of the show the artist would get when dropped into a schedule.
	 */
	public Date getActivityStart() {
		Calendar cal = Calendar.getInstance();
		// Seconds and milliseconds are zeroed, so 14:37:52.418 becomes 14:37:00.000.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public Date getActivityEnd() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getActivityStart());
		// The end is always 60 minutes after the start, for example 14:37 to 15:37.
		cal.add(Calendar.MINUTE, DEFAULT_SHOW_MINUTES);
		return cal.getTime();
	}

	public String getActivityDescription() {
		return name;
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

	public String getAdr1() {
		return adr1;
	}

	public void setAdr1(String adr1) {
		this.adr1 = adr1;
	}

	public String getAdr2() {
		return adr2;
	}

	public void setAdr2(String adr2) {
		this.adr2 = adr2;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getAgencyID() {
		return agencyID;
	}

	public void setAgencyID(long agencyID) {
		this.agencyID = agencyID;
	}

	public long getManagementID() {
		return managementID;
	}

	public void setManagementID(long managementID) {
		this.managementID = managementID;
	}

	/**
	 * Name of the management company, when the query joined it in.
	 */
	public String getManagement() {
		return management;
	}

	/**
	 * Name of the agency, when the query joined it in.
	 */
	public String getAgency() {
		return agency;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Artist that = (Artist) o;

		// Equality is by id only, which lets rows reloaded from the database be found with indexOf
		// and contains.
		return id == that.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves, matching id-only
		// equality.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return name;
	}
}
