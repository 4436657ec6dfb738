/*
 * Holds one artist's booking-detail row. loadData reads the row's named columns, taking the
 * display name straight from the "navn" column and the count from "antall". isChanged and update
 * compare and copy the changeable fields of another instance of this class. Equality and hashing
 * use only id.
 */
package com.dx.efestival.booking;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class BookingDetailArtist extends DataObject
{
    private Date from;
    private Date to;
    private long id;
    private long artistID;
    private boolean bill;
    private boolean smoke;
    private String note;
    private String name;
    private float price;
    private String type;
    private int beds;
    private int antall;
    private String hotell;

    protected void loadData(ResultSet result) throws SQLException
    {
        from = result.getDate("fra");
        to = result.getDate("til");
        id = result.getLong("id");
        // Only set here; artistID does not take part in isChanged, update or equals.
        artistID = result.getLong("artist_id");
        name = result.getString("navn");
        antall = result.getInt("antall");
        bill = result.getBoolean("faktureres");
        smoke = result.getBoolean("royk");
        note = result.getString("kommentar");
        price = result.getFloat("pris");
        type = result.getString("type");
        beds = result.getInt("plasser");
        hotell = result.getString("overnattingssted");
    }

    public boolean isChanged(DataObject object)
    {
        BookingDetailArtist that = (BookingDetailArtist) object;
        // The argument must be a BookingDetailArtist or the cast throws. The arrays pair values by
        // position, and name sits in both the first and fifth slots. from, to, id and artistID are
        // not compared.
        return isChanged(new Object[]{name, bill, smoke, note, name, price, type, beds, antall, hotell}, new Object[]{that.name, that.bill, that.smoke, that.note, that.name, that.price, that.type, that.beds, that.antall, that.hotell});
    }

    /**
     * Copies each field that isChanged compares. Dates and ids keep their loaded values.
     */
    public void update(DataObject object)
    {
        BookingDetailArtist that = (BookingDetailArtist) object;
        name = that.name;
        antall = that.antall;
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

    public long getArtistID()
    {
        return artistID;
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

    public int getAntall()
    {
        return antall;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof BookingDetailArtist)) return false;

        final BookingDetailArtist that = (BookingDetailArtist) o;

        if (id != that.id) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves, which matches equals
     * comparing id alone.
     */
    public int hashCode()
    {
        return (int) (id ^ (id >>> 32));
    }

}
