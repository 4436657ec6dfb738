/*
 * Represents one row of the ixusers table as a DataObject that a Swing list can also show.
 * loadData fills the fields from a query row, create inserts a new row and stores what
 * Database.execute returns as brukerID, save writes the editable columns back by brukerID, and
 * delete removes the row. isChanged and update compare and copy field values from another User.
 * equals and hashCode depend only on brukerID.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.security.SecuritySettings;
import com.dx.gui.ListRendererElement;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;

public class User extends DataObject implements ListRendererElement {
  private long brukerID;
  private String brukerNavn;
  /**
   * Default auth level for a user not loaded from the database; the first branch of create writes
   * this value as auth_level.
   */
  private int authorization = 9;
  private String password;
  private long p_id;
  private long locationPos;
  /**
   * Stored inverted: loadData reads it as the negation of the inaktiv column, and save writes
   * !active back.
   */
  private boolean active = true;
  private String firstName;
  private String lastName;
  /**
   * Wraps the long held in the security_settings column; loadData sets it and save reads it back
   * through getSecuritySettings.
   */
  private SecuritySettings securitySettings = new SecuritySettings();
  private boolean ebillett = true;
  private String mailadr;
  private String mobile;

  /**
   * Reads each column by name, so the caller's select must supply every one of these columns or
   * getLong/getString will throw SQLException.
   */
  protected void loadData(ResultSet result) throws SQLException {
    this.brukerID = result.getLong("user_id");
    this.p_id = result.getLong("p_id");
    this.locationPos = result.getLong("location_pos");
    this.brukerNavn = result.getString("username");
    this.authorization = result.getInt("auth_level");
    this.password = result.getString("password");
    this.active = !result.getBoolean("inaktiv");
    this.firstName = result.getString("fornavn");
    this.lastName = result.getString("etternavn");
    // The existing settings object is kept and only its value is set, rather than being replaced
    // by a new object.
    this.securitySettings.setSecuritySettings(result.getLong("security_settings"));
    this.ebillett = result.getBoolean("ebillett");
    this.mailadr = result.getString("epost");
    this.mobile = result.getString("mobil");
  }

  public String getBrukerNavn() {
    return brukerNavn;
  }

  public boolean isEbillett() {
    return ebillett;
  }

  public void setEbillett(boolean ebillett) {
    this.ebillett = ebillett;
  }

  public SecuritySettings getSecuritySettings() {
    return securitySettings;
  }

  public boolean isActive() {
    return active;
  }

  public String getMailadr() {
    return mailadr;
  }

  public void setMailadr(String mailadr) {
    this.mailadr = mailadr;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public int getAuthorization() {
    return authorization;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  /**
   * Empty and null parts are skipped: first "Ann" with last null gives "Ann", both null gives "",
   * and both set gives "Ann Lee".
   */
  public String getName() {
    if ((firstName == null || firstName.equals("")) && (lastName == null || lastName.equals(""))) {
      return "";
    }
    if (firstName == null || firstName.equals("")) {
      return lastName;
    }
    if (lastName == null || lastName.equals("")) {
      return firstName;
    }
    return String.format("%s %s", firstName, lastName);
  }

  /**
   * Splits at the last space, so "Ann Marie Lee" gives first "Ann Marie" and last "Lee", and "Ann
   * " gives first "Ann" and last "". A name with no space, or with only a leading space at index
   * 0, goes wholly to firstName and leaves lastName as it was. Null or blank input changes
   * nothing.
   */
  public void setName(String name) {
    if (name != null && name.trim().length() > 0) {
      int index = name.lastIndexOf(' ');
      if (index > 0) {
        firstName = name.substring(0, index);
        lastName = name.substring(index + 1);
      } else {
        firstName = name;
      }
    }
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setBrukerNavn(String brukerNavn) {
    this.brukerNavn = brukerNavn;
  }

  public void setAuthorization(int authorization) {
    this.authorization = authorization;
  }

  public long getBrukerID() {
    return brukerID;
  }

  public void setBrukerID(long brukerID) {
    this.brukerID = brukerID;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Returns the p_id column value; create does not use this field and instead inserts the current
   * connection's partner id.
   */
  public long getPartnerID() {
    return p_id;
  }

  public void setPartnerID(long p_id) {
    this.p_id = p_id;
  }

  public long getLocationPos() {
    return locationPos;
  }

  public void setLocationPos(long locationPos) {
    this.locationPos = locationPos;
  }

  /**
   * Both arrays list the same fields in the same order, so the inherited isChanged compares them
   * pair by pair. brukerID and p_id are left out.
   */
  public boolean isChanged(DataObject object) {
    Util.verifyType(User.class, object);
    User that = (User) object;
    return isChanged(new Object[] {brukerNavn, authorization, password, locationPos, active, firstName, lastName, securitySettings, ebillett, mobile, mailadr}, new Object[] {that.brukerNavn, that.authorization, that.password, that.locationPos, that.active, that.firstName, that.lastName, securitySettings, that.ebillett, that.mobile, that.mailadr});
  }

  /**
   * With exactly one String argument, only the username and partner id are inserted and that
   * string becomes brukerNavn. Any other arguments insert the username, auth level, password and
   * names taken from the fields. In both branches the partner id comes from the Connection
   * singleton.
   */
  public void create(Object... args) throws DatabaseException {
    if (args == null || args.length != 1 || !(args[0] instanceof String)) {
      brukerID = com.dx.db.Database.execute("insert into ixusers (username, auth_level, p_id, password, fornavn, etternavn) values (?, ?, ?, ?, ?, ?)", brukerNavn, authorization, Connection.getInstance().getPartner().getPartnerID(), password, firstName, lastName);
    } else {
      brukerID = com.dx.db.Database.execute("insert into ixusers (username, p_id) values (?, ?)", args[0], Connection.getInstance().getPartner().getPartnerID());
      brukerNavn = (String) args[0];
    }
  }

  public void delete() throws DatabaseException {
    Database.execute("delete from ixusers where user_id = ?", brukerID);
  }

  /**
   * Matches the row by brukerID, so the object must have been loaded or created first. Password,
   * p_id and location_pos are not written here.
   */
  public void save() throws DatabaseException {
    Database.execute("update ixusers set username = ?, auth_level = ?, inaktiv = ?, fornavn = ?, etternavn = ?, security_settings = ?, ebillett = ?, epost = ?, mobil = ? where user_id = ?", brukerNavn, authorization, !active, firstName, lastName, securitySettings.getSecuritySettings(), ebillett, mailadr, mobile, brukerID);
  }

  /**
   * Copies the data fields from another User but keeps this object's brukerID and p_id, so its
   * identity and row stay the same.
   */
  public void update(DataObject object) {
    Util.verifyType(User.class, object);
    User that = (User) object;
    this.brukerNavn = that.brukerNavn;
    this.authorization = that.authorization;
    this.password = that.password;
    this.locationPos = that.locationPos;
    this.active = that.active;
    this.firstName = that.firstName;
    this.lastName = that.lastName;
    this.ebillett = that.ebillett;
    this.mobile = that.mobile;
    this.mailadr = that.mailadr;
  }

  /**
   * Two users are equal when they have the same class and brukerID; two users that were never
   * created, both with id 0, therefore compare equal.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    User user = (User) o;

    if (brukerID != user.brukerID) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // Folds the high and low 32 bits of the id together, the same way Long.hashCode does, which
    // matches equals.
    return (int) (brukerID ^ (brukerID >>> 32));
  }

  public String toString() {
    return brukerNavn + " (" + brukerID + ") [" + authorization + "]";
  }

  /**
   * The list cell shows only the username; getRendererIcon below supplies no icon.
   */
  public String getRendererText() {
    return brukerNavn;
  }

  public ImageIcon getRendererIcon() {
    return null;
  }
}
