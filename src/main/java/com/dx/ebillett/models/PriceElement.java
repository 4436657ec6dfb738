/*
 * Editable price definition stored in the priselement table, with a name and optional hour, day
 * and fixed prices held as nullable Floats. A null id marks an element that has not been inserted
 * yet. create stores the id returned by the insert, and after that save and delete address the row
 * by that id. isChanged and update compare and copy only the name and prices, so the id survives a
 * refresh from another instance.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PriceElement extends DataObject {
    public enum PriceType {
        dag, time, fast
    }

    protected Long id;

    private String name;

    private Float hourPrice;

    private Float dayPrice;

    private Float fixedPrice;

    public PriceElement() {
        super();
    }

    /**
     * Copies every field, including id, so the copy equals its source and saving the copy updates
     * the same row.
     */
    public PriceElement(PriceElement priceElement) {
        this.id = priceElement.id;
        this.name = priceElement.name;
        this.hourPrice = priceElement.hourPrice;
        this.dayPrice = priceElement.dayPrice;
        this.fixedPrice = priceElement.fixedPrice;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        name = result.getString("navn");
        // getObject keeps a SQL NULL price as null rather than 0; the cast expects the driver to
        // return a Float for these columns.
        hourPrice = (Float) result.getObject("timepris");
        dayPrice = (Float) result.getObject("dagpris");
        fixedPrice = (Float) result.getObject("fastpris");
    }

    @Override
    public boolean isChanged(DataObject object) {
        PriceElement that = (PriceElement) object;
        return isChanged(
                new Object[] { name, hourPrice, dayPrice, fixedPrice },
                new Object[] { that.name, that.hourPrice, that.dayPrice, that.fixedPrice });
    }

    @Override
    public void update(DataObject object) {
        PriceElement that = (PriceElement) object;
        name = that.name;
        hourPrice = that.hourPrice;
        dayPrice = that.dayPrice;
        fixedPrice = that.fixedPrice;
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from priselement where id = ?", id);
    }

    @Override
    public void save() throws DatabaseException {
        Database.execute("update priselement set navn = ?, timepris = ?, dagpris = ?," +
                " fastpris = ? where id = ?", name, hourPrice, dayPrice, fixedPrice, id);
    }

    public boolean isCreated() {
        return id != null;
    }

    @Override
    public void create(Object ... args) throws DatabaseException {        
        // Inserts only the name and prices; the value Database.execute returns becomes id, which
        // makes isCreated and exists return true.
        id = Database.execute("insert into priselement (navn, timepris, dagpris, fastpris)" +
                " values (?,?,?,?)", name, hourPrice, dayPrice, fixedPrice);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getHourPrice() {
        return hourPrice;
    }

    public void setHourPrice(Float hourPrice) {
        this.hourPrice = hourPrice;
    }

    public Float getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(Float dayPrice) {
        this.dayPrice = dayPrice;
    }

    public Float getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(Float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }    

    public boolean exists () {
        return id != null;
    }

    @Override
    public boolean equals(Object o) {
        // Two elements are equal when their ids are equal or both null, so two unsaved elements
        // compare equal whatever their names.
        if (this == o) return true;
        if (!(o instanceof PriceElement)) return false;

        PriceElement that = (PriceElement) o;

        if (id == null ? that.id != null : !id.equals(that.id)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; for id 7 the result is
        // 7.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
