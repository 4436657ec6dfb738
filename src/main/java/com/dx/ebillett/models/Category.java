/*
 * Holds one price category of a show, stored as a row of the ixshow_prices table and identified by
 * priceID. loadData fills it from a result set. create inserts an empty row to get a priceID, and
 * save then writes the fields into that row. copy inserts a complete row for another show in one
 * step. Sorting follows rank through compareTo, while equals and hashCode use priceID alone. There
 * are two isChanged/update pairs: the DataObject pair covers most editable fields, and the
 * Comparerable/Category pair covers price only.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.Comparerable;
import com.dx.net.RemoteObjectRepository;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hver forestilling har en eller flere kategorier. En
 * kategori representerer en taksttype eller en kundetype.
 * F.eks. Voksen, barn, senior, gruppe eller lignende.
 *
 */
public class Category extends DataObject implements Comparable, Comparerable {

    private long showID;
    private long priceID;
    /**
     * getStandardPriceID returns this same value.
     */
    private long categoryID; // Eller stdprice_id som vi finne det mer fornuftig å kalle det. :)
    private String tekst;
    private float price;
    private int rank;
    private boolean not_on_web;
    private int minimum;
    private int auth_level;
    private String mnemonic;
    /**
     * Set only through the two-argument setMnemonic; when true, copy leaves the new category's
     * mnemonic null, so its getMnemonic falls back to the text.
     */
    private boolean dxMnemonic = false;
    private boolean deleted;
    private String warning;
    private String confirmation;
    /**
     * The three mva fields are filled by loadData and the setters, but save, copy and isChanged
     * never touch them.
     */
    private String mvaText;
    private int mvaBelop;
    private int mvaProsent;

    private String code;

    public Category() {
    }

    public int getRank() {
        return rank;
    }

    public long getShowID() {
        return showID;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getPriceID() {
        return priceID;
    }

    public String getTekst() {
        return tekst;
    }

    public float getPrice() {
        return price;
    }


    public long getCategoryID() {
        return categoryID;
    }

    /**
     * Compare en pris ID med en annen på rank.
     */
    public int compareTo(Object o) {
        if (o instanceof Category) {
            // This reduces to this.rank - other.rank, so lower ranks sort first: this rank 2
            // against rank 5 gives (5 - 2) * -1 = -3.
            return (((Category) o).rank - this.rank) * -1; // Inverser minus.
        }
        // Any non-Category argument counts as equal in order.
        return 0;
    }

    public void setShowID(long showID) {
        this.showID = showID;
    }


    public void setPriceID(long priceID) {
        this.priceID = priceID;
    }


    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }


    public void setTekst(String tekst) {
        this.tekst = tekst;
    }


    public void setPrice(float price) {
        this.price = price;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }


    public void setNot_on_web(boolean not_on_web) {
        this.not_on_web = not_on_web;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public String getMvaText() {
        return mvaText;
    }

    public void setMvaText(String mvaText) {
        this.mvaText = mvaText;
    }

    public int getMvaBelop() {
        return mvaBelop;
    }

    public void setMvaBelop(int mvaBelop) {
        this.mvaBelop = mvaBelop;
    }

    public int getMvaProsent() {
        return mvaProsent;
    }

    public void setMvaProsent(int mvaProsent) {
        this.mvaProsent = mvaProsent;
    }

    /**
     * Column names differ from field names: categoryID comes from stdprice_id, and code comes from
     * kode_kjop_web.
     */
    protected void loadData(ResultSet result) throws SQLException {
        showID = result.getLong("show_id");
        priceID = result.getLong("price_id");
        categoryID = result.getLong("stdprice_id");
        tekst = result.getString("text");
        price = result.getFloat("price");
        rank = result.getInt("rank");
        not_on_web = result.getBoolean("not_on_web");
        minimum = result.getInt("minimum");
        auth_level = result.getInt("auth_level");
        deleted = result.getBoolean("deleted");
        mnemonic = result.getString("mnemonic");
        warning = result.getString("warning");
        // Null warning, confirmation and code become empty strings, so save and copy write ""
        // rather than null for them.
        if (warning == null) warning = "";
        confirmation = result.getString("confirmation");
        if (confirmation == null) confirmation = "";
        mvaBelop = result.getInt("mva_belop");
        mvaProsent = result.getInt("mva_sats");
        mvaText = result.getString("mva_tekst");
        code = result.getString("kode_kjop_web");
        if (code == null) code = "";
    }

    public void create(Object... parameters) throws DatabaseException {
        // Only the value Database.execute returns is kept as priceID; the row stays empty until
        // save runs its update keyed on that priceID.
        priceID = Database.execute("insert into ixshow_prices () values ()");
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from ixshow_prices where price_id = ?", priceID);
    }

    public void save() throws DatabaseException {
        // showID is bound to both show_id and arr_nr_dx. partner_id comes from the current
        // connection's partner, not from the show.
        Database.execute("update ixshow_prices set stdprice_id = ?, show_id = ?, arr_nr_dx = ?, partner_id = ?, text = ?, rank = ?, price = ?, not_on_web = ?, minimum = ?, auth_level = ?, mnemonic = ?, deleted = ?, warning = ?, confirmation = ?, kode_kjop_web = ? where price_id = ?",
                categoryID, showID, showID, Connection.getInstance().getPartner().getPartnerID(), tekst, rank, price, not_on_web, minimum, auth_level, mnemonic, deleted, warning, confirmation, code, priceID);
    }

    public boolean isChanged(DataObject obj) {
        Util.verifyType(Category.class, obj);
        Category cat = (Category) obj;
        // Eleven fields are compared pairwise through the inherited array helper; priceID, showID,
        // categoryID and the mva fields play no part.
        return this.isChanged(new Object[] { tekst, price, rank, not_on_web, minimum, auth_level, mnemonic, deleted, warning, confirmation, code }, new Object[] {cat.tekst, cat.price, cat.rank, cat.not_on_web, cat.minimum, cat.auth_level, cat.mnemonic, cat.deleted, cat.warning, cat.confirmation, cat.code});
    }

    /**
     * The argument is cast without a check. priceID, showID, categoryID and the mva fields are
     * kept, so the row this object saves to does not change.
     */
    public void update(DataObject obj) {
        Category cat = (Category) obj;
        this.tekst = cat.tekst;
        this.price = cat.price;
        this.rank = cat.rank;
        this.not_on_web = cat.not_on_web;
        if(!dxMnemonic) {
           this.minimum = cat.minimum;   // mnemonic er DX-match
        }
        this.auth_level = cat.auth_level;
        this.deleted = cat.deleted;
        this.warning = cat.warning;
        this.confirmation = cat.confirmation;
        this.code = cat.code;
    }

    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        // Identity rests on priceID alone, so two instances loaded separately for the same row are
        // equal, and List.indexOf and remove find either one.
        if (priceID != category.priceID) return false;

        return true;
    }

    public int hashCode() {
        // Folds the high and low 32 bits of priceID into the int hash, which keeps it consistent
        // with equals.
        return (int) (priceID ^ (priceID >>> 32));
    }

    public boolean isChanged(Comparerable obj) {
        // Only price counts here, unlike the DataObject overload.
        return ((Category) obj).price != price;
    }

    /**
     * A call whose argument has static type Category resolves to this overload, which copies only
     * price. An argument typed as DataObject goes to the fuller update above.
     */
    public void update(Category cat) {
        this.price = cat.price;
    }

    public boolean isNotOnWeb() {
        return not_on_web;
    }

    public int getAuth_level() {
        return auth_level;
    }

    public void setAuth_level(int auth_level) {
        this.auth_level = auth_level;
    }

    /**
     * Create a copy of this object, but set it up with new data and sub object references to
     * the given show.
     */
    public Category copy(Show newShow) throws DatabaseException{
        // The row is inserted at once, so the returned copy already has its own priceID; deleted
        // is not copied and stays false.
        Category c = new Category();
        c.showID = newShow.getShowID();
        c.categoryID = this.categoryID;
        c.tekst = this.tekst;
        c.price = this.price;
        c.rank = this.rank;
        c.not_on_web = this.not_on_web;
        c.minimum = this.minimum;
        c.auth_level = this.auth_level;
        c.warning = warning;
        c.confirmation = confirmation;
        c.code = code;
        if(!dxMnemonic) {
            c.mnemonic = mnemonic; // mnemonic er DX-match
        }
        
        // The show's partner is used only when running on the server; elsewhere the connected
        // partner replaces it.
        long partnerID = newShow.getPartnerID();
        if (!RemoteObjectRepository.isOnServer())
            partnerID = Connection.getInstance().getPartner().getPartnerID();
            
        // As in save, the new show's ID fills both show_id and arr_nr_dx.
        c.priceID = Database.execute("insert into ixshow_prices (stdprice_id, show_id, text, rank, price, not_on_web, minimum, auth_level, mnemonic, partner_id, arr_nr_dx, kode_kjop_web, warning, confirmation) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                categoryID, newShow.getShowID(), tekst, rank, price, not_on_web, minimum, auth_level, mnemonic, partnerID, newShow.getShowID(), code, warning, confirmation);
        return c;
    }

    public char getMnemonic() {
        // Without a stored mnemonic, the first letter of the text is used upper-cased, so text
        // "voksen" gives 'V'.
        if (mnemonic == null || mnemonic.length() == 0) return tekst.toUpperCase().charAt(0);
        return mnemonic.toUpperCase().charAt(0);
    }

    public boolean isMnemonic(char mnemonic) {
        // Both sides are upper-cased, so 'b' matches a stored mnemonic "Barn".
        return this.getMnemonic() == String.valueOf(mnemonic).toUpperCase().charAt(0);
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public void setMnemonic(String mnemonic, boolean dxMnemonic) {
        this.mnemonic = mnemonic;
        this.dxMnemonic = dxMnemonic;
    }
    
    public long getStandardPriceID() {
        return categoryID;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    public String toString() {
        return tekst;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
