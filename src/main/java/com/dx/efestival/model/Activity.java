/*
 * Represents a row of aktivitet, a scheduled item with name, time span, description, location,
 * room id, price, artist and links to an order, a show and a parent activity. It is exposed to a
 * tree view and a calendar through the interfaces it implements. Columns are read with an optional
 * prefix, so the same loader works on queries whose column names carry one. The inherited state
 * moves to NEW for objects built with a parent node, CURRENT after loading and DELETED after
 * delete. create inserts a minimal row to get an id and save writes every field, calling create
 * first when id is still null.
 */
package com.dx.efestival.model;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class Activity extends DataObject implements ActivityTreeNode, CalendarActivity, Comparable {
    /**
     * Null until the row is inserted; save uses null to decide whether create must run first.
     */
    protected Long id;
    protected Long avhengigAktivitetId;
    protected Long ordreId;
    protected Long frsId;
    protected Long salID;
    protected String navn;
    protected Date tidFra;
    protected Date tidTil;
    protected String beskrivelse;
    protected String lokasjon;
    protected String tilbakemelding;
    protected boolean holdsSal;
    private Float price;
    protected long artistID;

    /**
     * Prepended to every column name in loadData; the no-argument constructor makes it empty so
     * plain column names are used.
     */
    protected String prefix;
    protected ActivityTreeNode parentNode;

    public Activity(ActivityTreeNode p) {
        // new, not yet stored
        state = NEW;
        // state must already be NEW here, because setParent copies the parent's times only for new
        // activities.
        setParent(p);
    }

    public Activity() {
        this("");
    }

    public Activity(String pre) {
        prefix = pre;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // loaded, unchanged
        state = CURRENT;
        id = result.getLong(prefix + "id");
        // ordre_id and frs_id are cast to Integer and widened to Long, while this column is cast
        // straight to Long; a NULL column leaves each field null.
        avhengigAktivitetId = (Long)result.getObject(prefix + "avhengig_aktivitet_id");
        Integer oid = (Integer)result.getObject(prefix + "ordre_id");
        ordreId = oid != null ? oid.longValue() : null;
        Integer fid = (Integer)result.getObject(prefix + "frs_id");
        frsId = fid != null ? fid.longValue() : null;
        navn = result.getString(prefix + "navn");
        tidFra = result.getTimestamp(prefix + "tid_fra");
        tidTil = result.getTimestamp(prefix + "tid_til");
        beskrivelse = result.getString(prefix + "beskrivelse");
        lokasjon = result.getString(prefix + "lokasjon");
        tilbakemelding = result.getString(prefix + "tilbakemelding");
        // The room id may arrive as Long or Integer and both are widened; any other value,
        // including NULL, leaves salID unchanged.
        Object oSalID = result.getObject(prefix + "sal_id");
        if (oSalID instanceof Long) {
            salID = (Long) oSalID;
        }
        else if (oSalID instanceof Integer) {
            salID = new Long((Integer)oSalID);
        }
        holdsSal = result.getBoolean(prefix + "beslaglegger_sal");
        // Read with getObject so a NULL price stays null instead of becoming 0.
        price = (Float)result.getObject(prefix + "pris");
        artistID = result.getLong(prefix + "artist_id");
    }

    public long getArtistID() {
        return artistID;
    }

    public void setArtistID(long artistID) {
        this.artistID = artistID;
    }

    public Long getSalID() {
        return salID;
    }

    public void setSalID(Long salID) {
        this.salID = salID;
    }

    public boolean isHoldsSal() {
        return holdsSal;
    }

    public void setHoldsSal(boolean holdsSal) {
        this.holdsSal = holdsSal;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    @Override
    public boolean isChanged(DataObject object) {
        // Any object that is not an Activity counts as unchanged rather than raising an error.
        if (object instanceof Activity) {
            Activity that = (Activity)object;
            return isChanged(new Object[] {
                avhengigAktivitetId, ordreId, frsId, navn, tidFra, tidTil, beskrivelse,
                lokasjon, tilbakemelding, salID, holdsSal, price
            }, new Object[]{
                that.avhengigAktivitetId, that.ordreId, that.frsId, that.navn, that.tidFra, that.tidTil, that.beskrivelse,
                that.lokasjon, that.tilbakemelding, that.salID, that.holdsSal, that.price
                    // price is compared with the other activity's price, so a price change counts as a change
            });
        }
        return false;
    }

    @Override
    public void update(DataObject object) {
        if (object instanceof Activity) {
            Activity that = (Activity)object;
            // Copies the same twelve fields isChanged compares; id and artistID are left as they
            // are.
            this.avhengigAktivitetId = that.avhengigAktivitetId;
            this.ordreId = that.ordreId;
            this.frsId = that.frsId;
            this.navn = that.navn;
            this.tidFra = that.tidFra;
            this.tidTil = that.tidTil;
            this.beskrivelse = that.beskrivelse;
            this.lokasjon = that.lokasjon;
            this.tilbakemelding = that.tilbakemelding;
            this.salID = that.salID;
            this.holdsSal = that.holdsSal;
            this.price = that.price;
        }
    }

    @Override
    public void create(Object ... args) throws DatabaseException {
        // Without an order the currently selected project's order is used, so the inserted row
        // always gets an order id.
        if (ordreId == null)
            ordreId = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();

        // Only partner, order and the type 'vanlig' are inserted; all other columns are written by
        // the update in save.
        this.id = Database.execute("INSERT INTO aktivitet (partner_id, ordre_id, type) VALUES (?, ?, 'vanlig')",
                Connection.getInstance().getPartner().getPartnerID(), ordreId);
    }

    @Override
    public void save() throws DatabaseException {
        // For a new activity this makes two statements: the insert provides the id and the update
        // below fills the fields.
        if (id == null)
            create();
        Database.execute("UPDATE aktivitet SET pris = ?, avhengig_aktivitet_id = ?, ordre_id = ?, frs_id = ?, navn = ?, tid_fra = ?, tid_til = ?, beskrivelse = ?," +
                " lokasjon = ?, tilbakemelding = ?, sal_id = ?, beslaglegger_sal = ?, artist_id = ? WHERE id = ?",
                price, avhengigAktivitetId, ordreId, frsId, navn, tidFra, tidTil, beskrivelse, lokasjon, tilbakemelding, salID, holdsSal, artistID, id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("DELETE FROM aktivitet WHERE id = ?", id);
        // deleted
        state = DELETED;
        ActivityLog.getInstance().add(String.format("Slettet %s %s", navn, TextUtil.format(tidFra)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Activity activity = (Activity) o;

        // Equality is by id only, so two activities never inserted, both with a null id, are
        // equal.
        if (id != null ? !id.equals(activity.id) : activity.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public void validate() throws DatabaseException {
        DateFormat df = DateFormat.getDateTimeInstance();

        if (navn == null || navn.length() == 0) {
            throw new DatabaseValidationException("Du må oppgi et navn");
        }

        if (tidFra == null) {
            throw new DatabaseValidationException("Du må oppgi fra tid");
        }

        if (tidTil == null) {
            throw new DatabaseValidationException("Du må oppgi til tid");
        }

        // Equal start and end times pass; only a start after the end is rejected, such as 10:00 to
        // 09:00.
        if (tidFra.after(tidTil)) {
            throw new DatabaseValidationException("Til tid (" + df.format(tidTil) + ") må være satt senere enn fra tid (" + df.format(tidFra) + ")");
        }
    }

    @Override
    public String getTreeName() {
        return navn;
    }

    @Override
    public String getTreeIconName() {
        return "16x16/1/41.png";
    }

    @Override
    public Date getStartDateTime() {
        return tidFra;
    }

    @Override
    public Date getEndDateTime() {
        return tidTil;
    }

    @Override
    public void setParent(ActivityTreeNode p) {
        this.parentNode = p;

        // An Ordre parent sets ordreId, a Show sets frsId and an Activity sets
        // avhengigAktivitetId; a Partner or any other type sets no key, and keys set earlier are
        // not cleared.
        if (!(p instanceof Partner)) {
            if (p instanceof Ordre) {
                this.ordreId = ((Ordre) p).getOrdreID();
            } else if (p instanceof Show) {
                this.frsId = ((Show) p).getShowID();
            } else if (p instanceof Activity) {
                this.avhengigAktivitetId = ((Activity) p).getId();
            }
        }

        // Only new activities take the parent's times, so re-parenting a loaded activity keeps its
        // own span; a null parent is skipped.
        if (p != null && state == NEW && !(p instanceof Partner)) {
            tidFra = p.getStartDateTime();
            tidTil = p.getEndDateTime();
        }
    }

    @Override
    public ActivityTreeNode getParent() {
        return parentNode;
    }

    public Long getId() {
        return id;
    }

    public long getAvhengigAktivitetId() {
        // Auto-unboxing throws NullPointerException when no parent activity is set.
        return avhengigAktivitetId;
    }

    public void setAvhengigAktivitetId(long avhengigAktivitetId) {
        this.avhengigAktivitetId = avhengigAktivitetId;
    }

    public Long getOrdreId() {
        return ordreId;
    }

    public void setOrdreId(Long ordreId) {
        this.ordreId = ordreId;
    }

    public Long getFrsId() {
        return frsId;
    }

    public void setFrsId(Long frsId) {
        this.frsId = frsId;
    }

    public String getNavn() {
        return navn;
    }

    public void setNavn(String navn) {
        this.navn = navn;
    }

    public Date getTidFra() {
        return tidFra;
    }

    public void setTidFra(Date tidFra) {
        this.tidFra = tidFra;
    }

    public Date getTidTil() {
        return tidTil;
    }

    public void setTidTil(Date tidTil) {
        this.tidTil = tidTil;
    }

    public String getBeskrivelse() {
        return beskrivelse;
    }

    public void setBeskrivelse(String beskrivelse) {
        this.beskrivelse = beskrivelse;
    }

    public String getLokasjon() {
        return lokasjon;
    }

    public void setLokasjon(String lokasjon) {
        this.lokasjon = lokasjon;
    }

    public String getTilbakemelding() {
        return tilbakemelding;
    }

    public void setTilbakemelding(String tilbakemelding) {
        this.tilbakemelding = tilbakemelding;
    }

    //////////////////////////////////////////////////////////////////////
    // Scheduling implementation

    public String getDescription() {
        return beskrivelse;
    }

    @Override
    public Date getActivityStart() {
        return tidFra;
    }

    @Override
    public Date getActivityEnd() {
        return tidTil;
    }

    @Override
    public String getActivityDescription() {
        return navn;
    }

    public void setLokasjonID(long salID) {
        // Writes salID, the same field setSalID sets, not lokasjon.
        this.salID = salID;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Activity) {
            Activity activity = (Activity)o;
            // Comparing the other start to this start and negating gives ascending start order:
            // this at 10:00 and the other at 12:00 yields a negative result, so this sorts first.
            // Both activities need a start time.
            int i = activity.tidFra.compareTo(this.tidFra);
            if (i != 0) {
                return i * -1;
            }
            // Ties on start time fall to Util.compareToIgnoreCase with the other activity's name
            // passed first and the result not negated.
            return Util.compareToIgnoreCase(activity.navn, this.navn);
        }
        // Anything that is not an Activity compares as equal.
        return 0;
    }

    public Activity copy(Show show, long diff, boolean copyResources) throws DatabaseException {
        // diff is added in milliseconds to both times, so 86400000 moves the copy one day later;
        // the copy is tied to the given show and its order.
        Activity copy = new Activity();
        copy.ordreId = show.getOrdreID();
        // create uses only ordreId, so it runs before the other fields are set; the parent
        // activity link and room id are not copied, and price and artist only when copyResources
        // is true.
        copy.create();
        copy.tidFra = new Date(this.tidFra.getTime() + diff);
        copy.tidTil = new Date(this.tidTil.getTime() + diff);
        copy.frsId = show.getShowID();
        copy.navn = this.navn;
        copy.beskrivelse = this.beskrivelse;
        copy.lokasjon = this.lokasjon;
        copy.tilbakemelding = this.tilbakemelding;
        copy.holdsSal = this.holdsSal;

        if (copyResources) {
            copy.price = this.price;
            copy.artistID = this.artistID;
        }
        copy.save();
        return copy;
    }

    @Override
    public String toString() {
        return navn;
    }
}
