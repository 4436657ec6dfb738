/*
 * Holds one person's booking-detail row. loadData copies named columns of a ResultSet into fields
 * and derives a display name from the first and last name. isChanged and update compare and copy
 * the changeable fields of another instance of this class, and update rebuilds the name
 * afterwards. Equality and hashing rest only on id and personID, so two objects with the same pair
 * are equal even when their other fields differ.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class BookingDetail extends DataObject
{
    private Date from;
    private Date to;
    private long id;
    private long personID;
    private String firstName;
    private String lastName;
    private boolean bill;
    private boolean smoke;
    private String note;
    private String name;
    private float price;
    private String type;
    private int beds;
    private String hotell;

    protected void loadData(ResultSet result) throws SQLException
    {
        from = result.getDate("fra");
        to = result.getDate("til");
        id = result.getLong("id");
        personID = result.getLong("person_id");
        firstName = result.getString("fornavn");
        lastName = result.getString("etternavn");
        // Must run after both name fields are read, because name is derived from them and is not a
        // column.
        updateName();
        bill = result.getBoolean("faktureres");
        smoke = result.getBoolean("royk");
        note = result.getString("kommentar");
        price = result.getFloat("pris");
        type = result.getString("type");
        beds = result.getInt("plasser");
        hotell = result.getString("overnattingssted");
    }

    /**
     * Picks the name by which parts are non-empty: first "X" and last "Y" gives "X Y", first "X"
     * with last null or "" gives "X", and both null or empty gives the "<ukjent>" placeholder.
     */
    private void updateName()
    {
        if (firstName != null && firstName.length() > 0 && lastName != null && lastName.length() > 0)
            name = String.format("%s %s", firstName, lastName);
        else if (firstName != null && firstName.length() > 0)
            name = firstName;
        else if (lastName != null && lastName.length() > 0)
            name = lastName;
        else
            name = "<ukjent>";
    }

    /**
     * The argument must be a BookingDetail or the cast throws ClassCastException. The two arrays
     * pair the fields by position. from, to, id and personID are not part of the comparison.
     */
    public boolean isChanged(DataObject object)
    {
        BookingDetail that = (BookingDetail) object;
        return isChanged(new Object[]{firstName, lastName, bill, smoke, note, name, price, type, beds, hotell}, new Object[]{that.firstName, that.lastName, that.bill, that.smoke, that.note, that.name, that.price, that.type, that.beds, that.hotell});
    }

    /**
     * Copies the same fields that isChanged compares, except name, which is rebuilt by updateName
     * rather than copied. Dates and ids keep their loaded values.
     */
    public void update(DataObject object)
    {
        BookingDetail that = (BookingDetail) object;
        firstName = that.firstName;
        lastName = that.lastName;
        updateName();
        bill = that.bill;
        smoke = that.smoke;
        note = that.note;
        price = that.price;
        type = that.type;
        beds = that.beds;
        hotell = that.hotell;
    }

    public String getHotell()
    {
        return hotell;
    }

    public Date getFrom()
    {
        return from;
    }

    public Date getTo()
    {
        return to;
    }

    public long getId()
    {
        return id;
    }

    public long getPersonID()
    {
        return personID;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public boolean isBill()
    {
        return bill;
    }

    public boolean isSmoke()
    {
        return smoke;
    }

    public String getNote()
    {
        return note;
    }

    public String getName()
    {
        return name;
    }

    public float getPrice()
    {
        return price;
    }

    public String getType()
    {
        return type;
    }

    public int getBeds()
    {
        return beds;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof BookingDetail)) return false;

        final BookingDetail that = (BookingDetail) o;

        if (id != that.id) return false;
        if (personID != that.personID) return false;

        return true;
    }

    /**
     * Folds each 64-bit id into an int by XOR-ing its high and low halves, then combines them with
     * the usual factor of 31. This uses the same two fields as equals, so equal objects get equal
     * hashes.
     */
    public int hashCode()
    {
        int result;
        result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (personID ^ (personID >>> 32));
        return result;
    }
}
