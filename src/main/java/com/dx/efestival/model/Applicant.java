/*
 * Holds one application, loaded from a row with contact details, linked person and attachment ids,
 * receipt date, status and attachment file name. isChanged and update cover only the four contact
 * fields and status, while equals and hashCode rest on the id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Applicant extends DataObject {
    private long id;
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private Long personID;
    private long attachmentID;
    private Date applied;
    private Status status;
    private String attachmentName;

    public static enum Status {
        ny,
        avvist,
        godkjent;
    }
    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        firstname = result.getString("fornavn");
        lastname = result.getString("etternavn");
        email = result.getString("epost");
        mobile = result.getString("mobil");
        // getLong yields 0 for SQL NULL, so personID is non-null after loading; before loadData it
        // is null and unboxing in getPersonID throws.
        personID = result.getLong("person_id");
        attachmentID = result.getLong("vedlegg_id");
        applied = result.getDate("motatt");
        // The status text must equal ny, avvist or godkjent exactly; valueOf throws for any other
        // value, NULL included.
        status = Status.valueOf(result.getString("status"));
        attachmentName = result.getString("filnavn");
    }

    @Override
    public boolean isChanged(DataObject object) {
        // The cast throws for any object that is not an Applicant.
        Applicant that = (Applicant) object;
        return isChanged(new Object[] {firstname, lastname, email, mobile, status},
                new Object[] { that.firstname, that.lastname, that.email, that.mobile, that.status });
    }

    @Override
    public void update(DataObject object) {
        Applicant that = (Applicant) object;
        firstname = that.firstname;
        lastname = that.lastname;
        email = that.email;
        mobile = that.mobile;
        status = that.status;
    }


    public long getID() {
        return id;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public long getPersonID() {
        return personID;
    }

    public Long getAttachmentID() {
        return attachmentID;
    }

    public Date getApplied() {
        return applied;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Applicant)) return false;

        Applicant applicant = (Applicant) o;

        if (id != applicant.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, in line with equals by id; for id
        // 4294967297 both halves are 1, which gives 0.
        return (int) (id ^ (id >>> 32));
    }
}
