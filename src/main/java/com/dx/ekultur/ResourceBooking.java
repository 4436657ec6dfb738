/*
 * Database record for one booking of a resource on an order, kept in the ressurs_booking table. It
 * is loaded, created, updated and deleted through the DataObject and Database helpers. loadData
 * fills it from a query row, create inserts it and keeps the returned id, and save and delete
 * address the row by that id. isChanged and update compare and copy only the editable fields and
 * the name, while equality rests on id alone.
 */
package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ResourceBooking extends DataObject {
  private long id;
  private long resourceID;
  private long ordreID;
  private long showID;
  private long priceElementID;

  private Date from;
  private Date to;
  private Integer number;
  /**
   * Defaults to fast, the same value create writes when the type is null.
   */
  private PriceElement.PriceType priceType = PriceElement.PriceType.fast;
  private Float price;

  // Ikke i db
  private String resourceName;
  
  public ResourceBooking() {}
  
  /**
   * The show id stays 0, and so does the price element id when priceElement is null; create stores
   * these zeros as they are.
   */
  public ResourceBooking(Ordre ordre, Resource resource, Date from, Date to, Integer number, PriceElement priceElement, PriceElement.PriceType priceType, Float price) {
    this.from = from;
    this.to = to;
    this.number = number;
    this.priceType = priceType;
    this.price = price;
    
    this.ordreID = ordre.getOrdreID();
    this.resourceID = resource.getId();

    if (priceElement != null)
      this.priceElementID = priceElement.getId();
  }

  @Override
  protected void loadData(ResultSet result) throws SQLException {
    id = result.getLong("id");
    resourceID = result.getLong("ressurs_id");
    ordreID = result.getLong("ordre_id");
    showID = result.getLong("frs_id");
    priceElementID = result.getLong("priselement_id");

    from = result.getTimestamp("fra");
    to = result.getTimestamp("til");
    // JDBC getInt and getFloat return 0 for SQL NULL, so after loading, number and price are never
    // null.
    number = result.getInt("antall");
    // valueOf needs the stored text to match a PriceType constant name exactly, and throws
    // IllegalArgumentException otherwise.
    priceType = PriceElement.PriceType.valueOf(result.getString("pristype"));
    price = result.getFloat("pris");
    
    // The name column exists only when the query joins ressurs. Without it the lookup throws and
    // resourceName stays null.
    try {
      resourceName = result.getString("navn");
    } catch (SQLException ignored) {}
  }
  
  @Override
  public void create(Object... args) throws DatabaseException {
    // The value returned by Database.execute becomes the id that save and delete later use.
    id = Database.execute("insert into ressurs_booking (ressurs_id, frs_id, ordre_id, priselement_id, antall, pristype, fra, til, pris) values (?,?,?,?,?,?,?,?,?)", 
        resourceID, showID, ordreID, priceElementID, number, priceType != null ? priceType.toString() : PriceElement.PriceType.fast.toString(), from, to, price);
  }
  
  @Override
  public void save() throws DatabaseException {
    // The resource, order and show ids are not written, so they keep the values stored by create.
    Database.execute("update ressurs_booking set priselement_id = ?, fra = ?, til = ?, antall = ?, pristype = ?, pris = ? where id = ?", priceElementID, from, to, number, priceType.toString(), price, id);
  }
  
  @Override
  public void delete() throws DatabaseException {
    Database.execute("delete from ressurs_booking where id = ?", id);
  }

  public Float getPrice() {
    return price;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public void setPriceElementID(long priceElementID) {
    this.priceElementID = priceElementID;
  }
  
  public void setFrom(Date from) {
    this.from = from;
  }

  public void setTo(Date to) {
    this.to = to;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public void setPriceType(PriceElement.PriceType priceType) {
    this.priceType = priceType;
  }

  public long getId() {
    return id;
  }

  public long getResourceID() {
    return resourceID;
  }

  public long getOrdreID() {
    return ordreID;
  }

  public long getShowID() {
    return showID;
  }

  public long getPriceElementID() {
    return priceElementID;
  }

  public Date getFrom() {
    return from;
  }

  public Date getTo() {
    return to;
  }

  public Integer getNumber() {
    return number;
  }

  public PriceElement.PriceType getPriceType() {
    return priceType;
  }

  public String getResourceName() {
    return resourceName;
  }

  @Override
  public boolean isChanged(DataObject object) {
    ResourceBooking that = (ResourceBooking)object;
    // The booking, resource, order and show ids are not compared, so two copies of the same row
    // differ only in their editable fields and name.
    return isChanged(new Object[] {priceElementID, from, to, number, priceType, price, resourceName}, new Object[] {that.priceElementID, that.from, that.to, that.number, that.priceType, that.price, that.resourceName});
  }

  @Override
  public void update(DataObject object) {
    ResourceBooking that = (ResourceBooking)object;
    // Copies exactly the fields isChanged compares and leaves every id untouched.
    priceElementID = that.priceElementID;
    from = that.from;
    to = that.to;
    this.number = that.number;
    priceType = that.priceType;
    price = that.price;
    resourceName = that.resourceName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceBooking)) return false;

    ResourceBooking that = (ResourceBooking) o;

    // Identity is the database id alone, so bookings not yet created all have id 0 and compare
    // equal.
    return id == that.id;

  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into 32 bits the same way Long.hashCode does.
    return (int) (id ^ (id >>> 32));
  }
}
