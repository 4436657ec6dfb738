/*
 * Line item of a purchase, carrying a count, unit, tax id and amount, unit price, text, price
 * category and show. Creating one takes two steps: create inserts a near-empty row for the current
 * partner and keeps its id, then the setters fill the fields and save writes them by id.
 * createCreditItem reverses an item by inserting a copy with the negated count and linking the two
 * rows to each other through credit_purchase_item_id. Equality and hashing use only id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class PurchaseItem extends DataObject
{
    public static enum Unit
    {
        g, pcs
    };

    private long id;
    private Long creditPurchaseItemID = null;
    private long showID;
    private long purchaseID;
    private long partnerID;
    private int count;
    private Unit unit;
    /**
     * Tax id that create binds when no row has been loaded; loadData overwrites it from mva_id.
     */
    private long taxID = 4;
    private int taxAmount = 0;
    private int itemPriceInt;
    private String text;
    private long priceCategoryID;

    private Date dateTime;

    @Override
    protected void loadData (ResultSet inputData) throws SQLException
    {
        id = inputData.getLong("id");
        purchaseID = inputData.getLong("purchase_id");
        count = inputData.getInt("count");
        creditPurchaseItemID = inputData.getLong("credit_purchase_item_id");
        // The stored text must match g or pcs exactly; any other value or a NULL makes
        // Unit.valueOf throw.
        unit = Unit.valueOf(inputData.getString("unit"));
        taxID = inputData.getLong("mva_id");
        taxAmount = inputData.getInt("mva_int");
        itemPriceInt = inputData.getInt("item_price_int");
        text = inputData.getString("text");
        priceCategoryID = inputData.getLong("price_category_id");
        // date_time must be non-NULL, because getTime is called on the fetched timestamp before it
        // is copied into a plain Date.
        dateTime = new Date(inputData.getTimestamp("date_time").getTime());
        showID = inputData.getLong("show_id");
        partnerID = inputData.getLong("partner_id");
    }

    public long getID ()
    {
        return id;
    }

    public Long getCreditPurchaseItemID ()
    {
        return creditPurchaseItemID;
    }

    public long getPurchaseID ()
    {
        return purchaseID;
    }

    public int getCount ()
    {
        return count;
    }

    public Unit getUnit ()
    {
        return unit;
    }

    public long getTaxID ()
    {
        return taxID;
    }

    public int getTaxAmount ()
    {
        return taxAmount;
    }

    public int getItemPriceInt ()
    {
        return itemPriceInt;
    }

    public String getText ()
    {
        return text;
    }

    public long getPriceCategoryID ()
    {
        return priceCategoryID;
    }

    public Date getDateTime ()
    {
        return dateTime;
    }

    public void setCount (int inputCount)
    {
        count = inputCount;
    }

    public void setUnit (Unit inputUnit)
    {
        unit = inputUnit;
    }

    public void setText (String inputText)
    {
        text = inputText;
    }

    public void setTaxAmount (int inputTaxAmount)
    {
        taxAmount = inputTaxAmount;
    }

    public void setItemPriceInt (int inputItemPriceInt)
    {
        itemPriceInt = inputItemPriceInt;
    }

    public void setPurchaseID (long inputPurchaseID)
    {
        purchaseID = inputPurchaseID;
    }

    public void setPriceCategoryID (long inputPriceCategoryID)
    {
        priceCategoryID = inputPriceCategoryID;
    }

    @Override
    public boolean isChanged (DataObject inputData)
    {
        PurchaseItem that = (PurchaseItem) inputData;

        // Compares the same five fields that update copies, so a true result means update would
        // change something.
        return isChanged(
                new Object[]
                { count, itemPriceInt, taxAmount, text, creditPurchaseItemID },
                new Object[]
                { that.count, that.itemPriceInt, that.taxAmount, that.text, that.creditPurchaseItemID });
    }

    public void setShowID (long showId)
    {
        this.showID = showId;
    }

    @Override
    public void create (Object ... args) throws DatabaseException
    {
        // The partner always comes from the current connection, and any arguments are ignored.
        partnerID = Connection.getInstance().getPartner().getPartnerID();

        // Inserts only the time, with taxID bound to mva_int, and the partner; the other columns
        // are written only by a later save.
        id = Database.execute(
                "INSERT INTO purchase_item (date_time, mva_int, partner_id) values(now(), ?, ?)",
                        taxID, partnerID);
    }

    @Override
    public void save () throws DatabaseException
    {
        // Keyed by id, so id must already come from create or loadData before this runs.
        Database.execute(
                "UPDATE purchase_item SET purchase_id = ?, count = ?, credit_purchase_item_id = ?, mva_id = ?, mva_int = ?, item_price_int = ?, "
                        + "text = ?, price_category_id = ?, show_id = ? where id = ?",
                        purchaseID, count, creditPurchaseItemID, taxID, taxAmount, itemPriceInt, text,
                        priceCategoryID, showID, id);
    }

    public PurchaseItem createCreditItem () throws DatabaseException
    {
        PurchaseItem creditItem = new PurchaseItem();

        // The credit row gets a fresh id from its own insert, using the same tax id and partner as
        // this item.
        creditItem.id = Database.execute(
                "INSERT INTO purchase_item (date_time, mva_int, partner_id) values(now(), ?, ?)",
                taxID, partnerID);

        creditItem.purchaseID = purchaseID;
        creditItem.partnerID = partnerID;
        // Negating the count reverses the quantity: an item with count 3 yields a credit item with
        // count -3 at the same unit price.
        creditItem.count = this.count * -1;
        creditItem.creditPurchaseItemID = id;
        creditItem.showID = showID;
        creditItem.taxID = taxID;
        creditItem.taxAmount = taxAmount;
        creditItem.itemPriceInt = itemPriceInt;
        creditItem.text = text;
        creditItem.priceCategoryID = priceCategoryID;

        // The credit item is saved before this item, so its id exists when this item's link is
        // written. After both saves, each row's credit_purchase_item_id points at the other. If
        // the second save throws, the credit row is already stored.
        creditItem.save();

        this.creditPurchaseItemID = creditItem.id;
        this.save();

        return creditItem;
    }

    public static PurchaseItem createCreditItem (Long iInputPurchaseItemID)
            throws DatabaseException
    {
        // Looks the item up by id and returns null when no row matches; otherwise it credits the
        // first row found.
        List<PurchaseItem> purchaseItems = load(PurchaseItem.class,
                "select * from purchase_item where id = ?", iInputPurchaseItemID);

        if (purchaseItems == null || purchaseItems.size() == 0)
        {
            return null;
        }

        PurchaseItem purchaseItem = purchaseItems.get(0);

        return purchaseItem.createCreditItem();
    }

    @Override
    public void update (DataObject inputData)
    {
        PurchaseItem that = (PurchaseItem) inputData;

        this.count = that.count;
        this.itemPriceInt = that.itemPriceInt;
        this.taxAmount = that.taxAmount;
        this.text = that.text;
        this.creditPurchaseItemID = that.creditPurchaseItemID;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PurchaseItem that = (PurchaseItem) o;

        return id == that.id;
    }

    @Override
    public int hashCode ()
    {
        return (int) (id ^ (id >>> 32));
    }
}
