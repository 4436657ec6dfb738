/*
 * Represents an amount of a resource booked for an activity, stored in aktivitet_ressurs and
 * identified by activity id and resource id. DEFAULT_SQL lists a partner's resources with their
 * bookings, and loadData builds the resource and activity from columns with the ressurs_ and
 * aktivitet_ prefixes. create inserts a bare row with the two ids, save rewrites the whole row
 * with REPLACE, and delete removes it by the same ids. As a tree node it takes its activity and
 * default times from an Activity parent, and validate checks the times against that parent and
 * requires a positive amount.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

public class ActivityResource extends DataObject implements ActivityTreeNode {
    private Activity aktivitet;
    private Resource ressurs;
    private Date fraTid;
    private Date tilTid;
    /**
     * Amount of the resource; null when the column is NULL, which validate rejects.
     */
    private Float antall;
    private String merknad;
    private String beskrivelse;
    private ActivityTreeNode parentNode;

    /**
     * Starts from ressurs, so every resource of the partner yields a row even without a booking,
     * and then the booking and activity columns are null. Group and supplier names get the
     * ressurs_ prefix like the resource columns. The one parameter is the resource's partner id.
     */
    public static String DEFAULT_SQL =
            "SELECT " +
            "    are.*, " +
            "    res.id AS ressurs_id,    res.partner_id AS ressurs_partner_id,    res.ressurs_gruppe_id AS ressurs_ressurs_gruppe_id,    res.leverandor_id AS ressurs_leverandor_id,    res.navn AS ressurs_navn,    res.tilgjengelig_fra AS ressurs_tilgjengelig_fra,    res.tilgjengelig_til AS ressurs_tilgjengelig_til,    res.enhet AS ressurs_enhet,    res.antall AS ressurs_antall,    res.beskrivelse AS ressurs_beskrivelse,    res.merknad AS ressurs_merknad," +
            "    reg.navn AS ressurs_gruppe_navn," +
            "    rle.navn AS ressurs_leverandor_navn, " +
            "    akt.id AS aktivitet_id,    akt.partner_id AS aktivitet_partner_id,    akt.frs_id AS aktivitet_frs_id,    akt.ordre_id AS aktivitet_ordre_id,    akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id,    akt.navn AS aktivitet_navn,    akt.tid_fra AS aktivitet_tid_fra,    akt.tid_til AS aktivitet_tid_til,    akt.beskrivelse AS aktivitet_beskrivelse,    akt.beslaglegger_sal AS aktivitet_beslaglegger_sal,    akt.lokasjon AS aktivitet_lokasjon,    akt.pris AS aktivitet_pris,    akt.sal_id AS aktivitet_sal_id,    akt.tilbakemelding AS aktivitet_tilbakemelding, " +
            "    akt.artist_id AS aktivitet_artist_id " +
            "FROM ressurs res " +
            "LEFT JOIN aktivitet_ressurs are ON " +
            "    res.id = are.ressurs_id " +
            "LEFT JOIN aktivitet akt ON " +
            "    akt.id = are.aktivitet_id " +
            "LEFT JOIN ressurs_gruppe reg ON " +
            "    reg.id = res.ressurs_gruppe_id " +
            "LEFT JOIN leverandor rle ON " +
            "    rle.id = res.leverandor_id " +
            "WHERE " +
            "    res.partner_id = ?";

    public ActivityResource() {
        this(null);
    }

    public ActivityResource(ActivityTreeNode p) {
        // State is NEW before setParent so that the parent's times are copied in as defaults.
        state = NEW;
        setParent(p);
    }


    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // Marks the object as loaded, so a later setParent no longer overwrites the loaded times.
        state = CURRENT;
        ressurs = new Resource("ressurs_");
        ressurs.loadData(result);

        aktivitet = new Activity("aktivitet_");
        aktivitet.loadData(result);

        fraTid = result.getTimestamp("tid_fra");
        tilTid = result.getTimestamp("tid_til");
        // Reads through getObject so a NULL stays null instead of turning into 0; any numeric type
        // is narrowed to float, for example a decimal 2.5 becomes 2.5f.
        Number ant = (Number) result.getObject("antall");
        antall = ant != null ? ant.floatValue() : null;
        merknad = result.getString("merknad");
        beskrivelse = result.getString("beskrivelse");
    }

    @Override
    public boolean isChanged(DataObject object) {
        if(object instanceof ActivityResource) {
            ActivityResource that = (ActivityResource) object;
            // Compares activity and resource ids, the times, the amount and both texts; any other
            // type counts as unchanged.
            return isChanged(new Object[] { aktivitet.getId(), ressurs.getId(), fraTid, tilTid, antall, merknad, beskrivelse },
                    new Object[] { that.aktivitet.getId(), that.ressurs.getId(), that.fraTid, that.tilTid, that.antall, that.merknad, that.beskrivelse });
        }  else return false;
    }

    @Override
    public void update(DataObject object) {
        // Copies every stored field but keeps this object's parentNode; the cast throws for any
        // other type.
        ActivityResource that = (ActivityResource) object;
        aktivitet = that.aktivitet;
        ressurs = that.ressurs;
        fraTid = that.fraTid;
        tilTid = that.tilTid;
        antall = that.antall;
        merknad = that.merknad;
        beskrivelse = that.beskrivelse;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // Expects the activity id and then the resource id, both as Long; save writes the
        // remaining columns.
        Long aid = (Long) args[0];
        Long rid = (Long) args[1];
        Database.execute("INSERT INTO aktivitet_ressurs (aktivitet_id, ressurs_id) VALUES ( ?, ? )", aid, rid);
    }

    @Override
    public void save() throws DatabaseException {
        // REPLACE inserts the row and first deletes any existing row with the same primary or
        // unique key, so every column is written in one statement without reading the old values.
        Database.execute("REPLACE aktivitet_ressurs SET aktivitet_id = ?, ressurs_id = ?, tid_fra = ?, tid_til = ?, antall = ?, merknad = ?, beskrivelse = ?",
                aktivitet.getId(), ressurs.getId(), fraTid, tilTid, antall, merknad, beskrivelse);
    }

    @Override
    public void delete() throws DatabaseException {
        // Removes the row by activity id and resource id, the same identity that equals uses.
        Database.execute("DELETE FROM aktivitet_ressurs WHERE aktivitet_id = ? AND ressurs_id = ?", aktivitet.getId(), ressurs.getId());
        state = DELETED;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ActivityResource) {
            ActivityResource pa = (ActivityResource) obj;
            // Equality rests on activity id and resource id alone; Objects.equals lets a null
            // activity id compare.
            return Objects.equals(aktivitet.getId(), pa.aktivitet.getId()) && ressurs.getId() == pa.ressurs.getId();
        } else return false;
    }

    public Activity getAktivitet() {
        return aktivitet;
    }

    public void setAktivitet(Activity aktivitet) {
        this.aktivitet = aktivitet;
    }

    public Resource getRessurs() {
        return ressurs;
    }

    public void setRessurs(Resource ressurs) {
        this.ressurs = ressurs;
    }

    public Date getFraTid() {
        return fraTid;
    }

    public void setFraTid(Date fraTid) {
        this.fraTid = fraTid;
    }

    public Date getTilTid() {
        return tilTid;
    }

    public void setTilTid(Date tilTid) {
        this.tilTid = tilTid;
    }

    public Float getAntall() {
        return antall;
    }

    public void setAntall( Float antall )
    {
        this.antall = antall;
    }

    public String getMerknad() {
        return merknad;
    }

    public void setMerknad(String merknad) {
        this.merknad = merknad;
    }

    public String getBeskrivelse() {
        return beskrivelse;
    }

    public void setBeskrivelse(String beskrivelse) {
        this.beskrivelse = beskrivelse;
    }

    @Override
    public String getTreeName() {
        // The ternary promotes the 0 fallback to float. Example: a resource named Scene with
        // amount 2 and a non-empty note shows as Scene (2.0)*, and with a null amount it shows as
        // Scene (0.0).
        return ressurs.getName() + " ("+(getAntall() != null ? getAntall().floatValue() : 0)+")" + ((getMerknad() != null && getMerknad().length() > 0) ? "*" : "");
    }

    @Override
    public String getTreeIconName() {
        return "16x16" + "/2/36.png";
    }

    @Override
    public Date getStartDateTime() {
        // Falls back to the parent's start when no own start is set; getEndDateTime does the same
        // for the end.
        return fraTid != null ? fraTid : parentNode.getStartDateTime();
    }

    @Override
    public Date getEndDateTime() {
        return tilTid != null ? tilTid : parentNode.getEndDateTime();
    }

    @Override
    public void setParent(ActivityTreeNode p) {
        parentNode = p;

        // An Activity parent becomes the booked activity; only a NEW object takes the parent's
        // times as defaults.
        if(parentNode instanceof Activity) aktivitet = (Activity) p;

        if(p != null && state == NEW) {
            fraTid = p.getStartDateTime();
            tilTid = p.getEndDateTime();
        }
    }

    @Override
    public ActivityTreeNode getParent() {
        return parentNode;
    }

    @Override
    public void validate() throws DatabaseException {
        DateFormat df = DateFormat.getDateTimeInstance();
        if(ressurs == null) throw new DatabaseValidationException("Ressurs må være valgt");
        if(aktivitet == null) throw new DatabaseValidationException("Aktivitet må være valgt");
        // The times and the parent are optional; each check runs only when the values it compares
        // are set.
        if(fraTid != null && parentNode != null && fraTid.before(parentNode.getStartDateTime())) throw new DatabaseValidationException("Fra tid ("+ df.format(fraTid) +") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
        if(tilTid != null && parentNode != null && tilTid.after(parentNode.getEndDateTime())) throw new DatabaseValidationException("Til tid ("+ df.format(tilTid) +") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
        if(fraTid != null && tilTid != null && fraTid.after(tilTid)) throw new DatabaseValidationException("Til tid ("+ df.format(tilTid) + ") må være satt senere enn fra tid ("+ df.format(fraTid) +")");

        // The amount must be present and above zero: 0.5 passes, while 0 or a negative value is
        // rejected.
        if(getAntall() == null || getAntall().floatValue() <= 0) throw new DatabaseValidationException("Antall må være større enn 0");
    }
}
