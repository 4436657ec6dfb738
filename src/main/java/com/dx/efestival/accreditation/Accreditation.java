/*
 * Holds one row of the akkreditering table: which person is accredited in which project and group,
 * the validity window, who accredited them, and print statistics. An instance is built either from
 * a person, a project and a group, which derives the window from the project's dates, or from a
 * ResultSet through loadData. create inserts the row, save updates only the validity window and
 * delete removes it. printed records a card print directly in the database.
 */
package com.dx.efestival.accreditation;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Accreditation extends DataObject {
	private long id;
	private Date validFrom;
	private Date validTo;
	private long projectID;
	private long personID;
	private long categoryID;
	private String accreditedBy;
	private Date lastPrinted;
	private Date date;
	/**
	 * Set only from the antall column or by setNumberPrints; printed changes the stored count, not
	 * this field.
	 */
	private int numberPrints = 0;
	
	public Accreditation() {
	}
	
	public Accreditation(Person person, Ordre project, AcreditationGroup category, String accreditedBy) {
		this.projectID = project.getOrdreID();
		this.personID = person.getId();
		this.categoryID = category.getId();
		// The window covers whole days. For example, a project running from the 3rd to the 5th
		// gives 00:00 on the 3rd through 23:59 on the 5th, each built by merging a project date
		// with a parsed time of day.
		this.validFrom = Util.merge(project.getFrom(), TextUtil.parseTime("00:00"));
		this.validTo = Util.merge(project.getTo(), TextUtil.parseTime("23:59"));
		this.accreditedBy = accreditedBy;
		this.date = new Date();
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		this.id = result.getLong("id");
		this.projectID = result.getLong("ordre_id");
		this.personID = result.getLong("person_id");
		this.categoryID = result.getLong("akkreditering_gruppe_id");
		this.accreditedBy = result.getString("akkreditert_av");
		this.date = result.getTimestamp("tidspunkt_akkreditert");
		this.validFrom = result.getTimestamp("gyldig_fra");
		this.validTo = result.getTimestamp("gyldig_til");
		this.numberPrints = result.getInt("antall");
		this.lastPrinted = result.getTimestamp("sist_skrevet_ut");
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// The accreditation time comes from the database clock through now(), so the constructor's
		// date field is not written. id takes the value that Database.execute returns.
		this.id = Database.execute("insert into akkreditering (ordre_id, person_id, akkreditering_gruppe_id, akkreditert_av, gyldig_fra, gyldig_til, tidspunkt_akkreditert) values (?, ?, ?, ?, ?, ?, now())", 
				this.projectID, this.personID, this.categoryID, this.accreditedBy, this.validFrom, this.validTo);
	}

	@Override
	public boolean isChanged(DataObject object) {
		Accreditation a = (Accreditation)object;
		return isChanged(new Object[] { validFrom, validTo, numberPrints, date, accreditedBy, lastPrinted }, new Object[] {  a.validFrom, a.validTo, a.numberPrints, a.date, a.accreditedBy, a.lastPrinted });
	}

	public String getAccreditedBy() {
		return accreditedBy;
	}

	@Override
	public void update(DataObject object) {
		Accreditation a = (Accreditation)object;
		this.validFrom = a.validFrom;
		this.validTo = a.validTo;
		this.numberPrints = a.numberPrints;
		this.date = a.date;
		this.accreditedBy = a.accreditedBy;
		this.lastPrinted = a.lastPrinted;
	}

	@Override
	public void save() throws DatabaseException {
		// Writes only the validity window; other changed fields are not persisted here.
		Database.execute("update akkreditering set gyldig_fra = ?, gyldig_til = ? where id = ?", this.validFrom, this.validTo, this.id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from akkreditering where id = ?", this.id);
	}

	public void printed() throws DatabaseException {
		// Increments the stored count and records the logged-in username and the print time in one
		// statement. The in-memory numberPrints, lastPrinted and accreditedBy stay as they are
		// until the row is reloaded.
		Database.execute("update akkreditering set antall = antall + 1, akkreditert_av = ?, sist_skrevet_ut = now() where id = ?", Connection.getInstance().getAccessToken().getUsername(), this.id);
	}
	
	public int getNumberPrints() {
		return this.numberPrints;
	}
	
	public void setNumberPrints(int numberPrints) {
		this.numberPrints = numberPrints;
	}
	
	public Date getLastPrinted() {
		return this.lastPrinted;
	}
	
	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
	
	public long getProjectID() {
		return projectID;
	}
	
	public long getPersonID() {
		return personID;
	}
	
	public long getCategoryID() {
		return categoryID;
	}
	
	public long getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Accreditation that = (Accreditation) o;
		
		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its halves, which keeps it consistent with
		// equals.
		return (int) (id ^ (id >>> 32));
	}
	
	public Date getTimestamp() {
		return date;
	}
}
