/*
 * Maps one row of ixstd_prices, a partner's standard price category, to a DataObject. loadData
 * reads a row, create inserts one for the connected partner and keeps the value returned as its
 * id, save updates by stdprice_id and delete removes the row. isChanged and update compare and
 * copy the same eight editable fields. equals and hashCode use the id once it is set and object
 * identity before that, and getMnemonic falls back to the first character of the text.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StandardCategory extends DataObject{
    /**
     * Stays -1 until loadData or create sets it. equals and hashCode treat a negative id as
     * unsaved.
     */
    private long id = -1;
    private long partnerID;
    private String text;
    private int rank;
    private boolean not_on_web = false;
    private int minimum;
    private String mnemonic;
    private int authorization;
    private String warning;
    private String confirmation;

    public long getId(){
        return id;
    }

    public int getAuthorization()
    {
        return authorization;
    }

    public void setAuthorization(int authorization)
    {
        this.authorization = authorization;
    }

    public long getPartnerID()
    {
        return partnerID;
    }

    public String getText(){
        return text;
    }

    public int getRank(){
        return rank;
    }

    public boolean isNot_on_web(){
        return not_on_web;
    }

    public int getMinimum(){
        return minimum;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setRank(int rank){
        this.rank = rank;
    }

    public void setNot_on_web(boolean not_on_web){
        this.not_on_web = not_on_web;
    }

    public void setMinimum(int min){
        this.minimum = min;
    }

    public void setMnemonic(String mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    public String toString(){
        return text;
    }

    /**
     * A null mnemonic is stored as empty. JDBC getInt returns 0 for SQL NULL, so a missing auth
     * level becomes 9 as well, the level at which SelectCategoryModel lets column 3 be edited.
     */
    protected void loadData(ResultSet result) throws SQLException
    {
        id = result.getLong("stdprice_id");
        partnerID = result.getLong("p_id");
        text = result.getString("text");
        rank = result.getInt("rank");
        not_on_web = result.getBoolean("not_on_web");
        minimum = result.getInt("minimum");
        mnemonic = result.getString("mnemonic");
        warning = result.getString("warning");
        confirmation = result.getString("confirmation");
        if (mnemonic == null)
            mnemonic = "";
        authorization = result.getInt("auth_level");
        if (authorization == 0)
            authorization = 9;
    }

    /**
     * args are ignored. The partner comes from the current connection, and id becomes the value
     * that Database.execute returns.
     */
    public void create(Object... args) throws DatabaseException
    {
        partnerID = Connection.getInstance().getPartner().getPartnerID();
        id = Database.execute("insert into ixstd_prices (p_id, rank, text, not_on_web, minimum, mnemonic, auth_level, warning, confirmation)" +
                " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", partnerID, rank, text, not_on_web, minimum, mnemonic, authorization, warning, confirmation);
    }

    /**
     * Needs an id from loadData or create. partnerID is not written.
     */
    public void save() throws DatabaseException{
        Database.execute("update ixstd_prices set text = ?, rank = ?, not_on_web = ?, minimum = ?, mnemonic = ?, auth_level = ?, " +
                "warning = ?, confirmation = ? " +
                "where stdprice_id = ?",
                text, rank, not_on_web, minimum, mnemonic, authorization, warning, confirmation, id);
    }

    public void delete() throws DatabaseException{
        Database.execute("delete from ixstd_prices where stdprice_id = ?", id);
    }

    /**
     * Compares only the eight editable fields; id and partnerID are left out.
     */
    public boolean isChanged(DataObject object){
        Util.verifyType(StandardCategory.class, object);
        StandardCategory that = (StandardCategory) object;
        return isChanged(new Object[]{text, rank, mnemonic, not_on_web, minimum, authorization, warning, confirmation},
                         new Object[]{that.text, that.rank, that.mnemonic, that.not_on_web, that.minimum, that.authorization,
                                 that.warning, that.confirmation});
    }

    /**
     * Copies every field that isChanged compares.
     */
    public void update(DataObject object){
        StandardCategory that = (StandardCategory) object;
        text = that.text;
        rank = that.rank;
        mnemonic = that.mnemonic;
        not_on_web = that.not_on_web;
        minimum = that.minimum;
        authorization = that.authorization;
        warning = that.warning;
        confirmation = that.confirmation;
    }

    public String getWarning()
    {
        return warning;
    }

    public void setWarning(String warning)
    {
        this.warning = warning;
    }

    public String getConfirmation()
    {
        return confirmation;
    }

    public void setConfirmation(String confirmation)
    {
        this.confirmation = confirmation;
    }

    /**
     * An unsaved instance equals only itself, while saved ones compare by id alone.
     */
    public boolean equals(Object o)
    {
        if (id < 0)
            return this == o;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StandardCategory that = (StandardCategory) o;

        if (id != that.id) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its two halves, so id 5 hashes to 5. Unsaved
     * objects use the identity hash, matching equals.
     */
    public int hashCode()
    {
        if (id < 0)
            return super.hashCode();
        return (int) (id ^ (id >>> 32));
    }

    /**
     * For example, a blank mnemonic with the text "Adult" gives "A", and both blank give an empty
     * string. The text is not trimmed before substring, so a leading space yields " ".
     */
    public String getMnemonic()
    {
        if (mnemonic != null && mnemonic.trim().length() != 0)
            return mnemonic;

        return text != null && text.trim().length() > 0 ? text.substring(0, 1) : "";
    }

    /**
     * Unlike getMnemonic, reports only an explicitly stored mnemonic, not the fallback from the
     * text.
     */
    public boolean hasSetMnemonic()
    {
        return mnemonic != null && mnemonic.trim().length() > 0;
    }
}
