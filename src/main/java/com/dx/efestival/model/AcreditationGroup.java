/*
 * Maps a row of akkrediterings_gruppe: colours held as strings, name, description, card id,
 * password and inactive flags, a welcome message and a standard category number. A static ordered
 * map ties category numbers 1 to 3 to display names, and static helpers convert between number and
 * name, with 0 meaning no standard category. save first checks that no other group of the same
 * partner holds the same standard category; on a clash it clears this group's category and shows
 * an error, then writes the row anyway. copy inserts a new row to get an id and then saves the
 * copied fields into it.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class AcreditationGroup extends DataObject {
    /**
     * Insertion order matters: getStandardCategory(String) turns an iteration position back into a
     * number, which only matches the keys because they were inserted as 1, 2, 3 in order.
     */
    private static LinkedHashMap<Integer, String> standardCategoryMap = new LinkedHashMap<Integer, String>();

    static {
        standardCategoryMap.put(1, "Artist");
        standardCategoryMap.put(2, "Deltaker");
        standardCategoryMap.put(3, "Frivillig");
    }

    private String foreground;
    private String background;
    private String name;
    private String description;
    private long id;
    /**
     * Although boxed, loadData fills it with getLong, so a NULL column arrives as 0 rather than
     * null.
     */
    private Long accreditationCardID;
    private boolean receivePassword;
    private String welcomeMessage;
    private boolean inactiv;
    /**
     * 0 means none; positive values are keys of standardCategoryMap.
     */
    private int standardCategory;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        background = result.getString("fargekode");
        foreground = result.getString("fargekode_forgrunn");
        name = result.getString("navn");
        description = result.getString("beskrivelse");
        id = result.getLong("id");
        accreditationCardID = result.getLong("akkrediterings_kort_id");
        receivePassword = result.getBoolean("motta_passord");
        welcomeMessage = result.getString("velkomst_melding");
        inactiv = result.getBoolean("inaktiv");
        standardCategory = result.getInt("standard_kategori");
    }

    @Override
    public boolean isChanged(DataObject object) {
        AcreditationGroup that = (AcreditationGroup)object;
        // The booleans and the int are autoboxed so every field fits the Object arrays compared
        // pairwise.
        return isChanged(new Object[] {
                background, foreground, name, description,
                accreditationCardID, receivePassword, welcomeMessage,
                inactiv, standardCategory
        }, new Object[] {
                that.background, that.foreground, that.name, that.description,
                that.accreditationCardID, that.receivePassword, that.welcomeMessage,
                that.inactiv, that.standardCategory
        });
    }

    @Override
    public void update(DataObject object) {
        AcreditationGroup that = (AcreditationGroup)object;
        this.background = that.background;
        this.foreground = that.foreground;
        this.name = that.name;
        this.description = that.description;
        this.accreditationCardID = that.accreditationCardID;
        this.receivePassword = that.receivePassword;
        this.welcomeMessage = that.welcomeMessage;
        this.inactiv = that.inactiv;
        this.standardCategory = that.standardCategory;
    }

    public long getId() {
        return id;
    }

    public boolean isReceivePassword() {
        return receivePassword;
    }

    public void setReceivePassword(boolean receivePassword) {
        this.receivePassword = receivePassword;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public boolean isInactiv() {
        return inactiv;
    }

    public void setInactiv(boolean inactiv) {
        this.inactiv = inactiv;
    }

    public Color getForeground() {
        // A null or empty string yields null without calling Util.parseColor; the setters store
        // the string made by Util.getColorHex, the opposite conversion.
        return foreground != null && foreground.length() > 0 ? Util.parseColor(foreground) : null;
    }

    public Color getBackground() {
        return background != null && background.length() > 0 ? Util.parseColor(background) : null;
    }

    public void setForeground(Color foreground) {
        this.foreground = Util.getColorHex(foreground);
    }

    public void setBackground(Color background) {
        this.background = Util.getColorHex(background);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAccreditationCardID() {
        return accreditationCardID;
    }

    public void setAccreditationCardID(long accreditationCardID) {
        this.accreditationCardID = accreditationCardID;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // The insert includes the current partner's id, and the value returned by execute becomes
        // this object's id, which save and delete use afterwards.
        id =  Database.execute("insert into akkrediterings_gruppe (partner_id, fargekode, fargekode_forgrunn, navn, beskrivelse, akkrediterings_kort_id, motta_passord, velkomst_melding, inaktiv, standard_kategori)" +
                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Connection.getInstance().getPartner().getPartnerID(), background, foreground, name, description,
                accreditationCardID, receivePassword, welcomeMessage, inactiv, standardCategory);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStandardCategory() {
        return standardCategory;
    }

    public void setStandardCategory(int standardCategory) {
        this.standardCategory = standardCategory;
    }

    @Override
    public void save() throws DatabaseException {
        if (this.standardCategory > 0) {
            // Only one group per partner may hold a given standard category
            List<AcreditationGroup> groups = DataObject.load(AcreditationGroup.class,
                    "select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = ? and id <> ?",
                    Connection.getInstance().getPartner().getPartnerID(), this.standardCategory, id);
            if (groups.size() > 0) {
                // The display name is looked up before the field is reset, because 0 has no entry
                // in the map.
                String stdCat = AcreditationGroup.getStandardCategory(this.standardCategory);
                // Resetting to 0 makes the update below store the row without a standard category;
                // the error dialog does not stop the save and nothing is thrown. Example: group A
                // holds 1 and group B is saved with 1, so B is written with 0 and the message
                // names A and "Artist".
                this.standardCategory = 0;
                GuiUtil.showError(String.format("Kategorien %s er allerede satt til standard kategori %s",
                        groups.get(0).getName(), stdCat), "Standard kategori");
            }
        }
        Database.execute("update akkrediterings_gruppe set fargekode = ?, fargekode_forgrunn = ?, navn = ?, beskrivelse = ?, akkrediterings_kort_id = ?," +
                " motta_passord = ?, velkomst_melding = ?, inaktiv = ?, standard_kategori = ?" +
                " where id = ?", background, foreground, name, description,
                accreditationCardID, receivePassword, welcomeMessage, inactiv, standardCategory, id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from akkrediterings_gruppe where id = ?", id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AcreditationGroup that = (AcreditationGroup) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

    public static String getStandardCategory(int id) {
        // Returns null for any number not in the map, including 0.
        return standardCategoryMap.get(id);
    }

    public static List<String> getStandardCategories() {
        // A new list is returned, so callers can change it without touching the map; position plus
        // one gives the category number.
        return new ArrayList<String>(standardCategoryMap.values());
    }

    public static int getStandardCategory(String standardCategory) {
        if (standardCategory != null) {
            Collection<String> categories = standardCategoryMap.values();
            int i = 1;
            // Counts 1-based positions while walking the names: "Frivillig" is third, so the
            // result is 3.
            for (String s : categories) {
                if (s.equals(standardCategory)) {
                    return i;
                }
                i++;
            }
        }
        // Null or an unknown name gives 0, the value meaning no standard category.
        return 0;
    }

    /**
     * Only name, description, password flag, welcome message and standard category carry over;
     * colours, card id and the inactive flag keep the defaults the new object was inserted with.
     * Because save runs the uniqueness check, a copied standard category is reset to 0, with the
     * error dialog, when another group of the current partner already holds it.
     */
    public AcreditationGroup copy() throws DatabaseException {
        AcreditationGroup category = new AcreditationGroup();
        // create runs first so the new row exists and has an id before save updates it by id.
        category.create();
        category.name = this.name;
        category.description = this.description;
        category.receivePassword = this.receivePassword;
        category.welcomeMessage = this.welcomeMessage;
        category.standardCategory = this.standardCategory;
        category.save();
        return category;
    }


}
